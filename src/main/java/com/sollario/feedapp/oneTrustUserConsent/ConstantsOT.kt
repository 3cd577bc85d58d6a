/*
 * Holds the string and integer constants that the user-consent code shares: a channel name, method
 * names, map keys, category ids and an activity request code, all compile-time constants.
 */
package com.sollario.feedapp.oneTrustUserConsent

const val CHANNEL_NAME_USER_CONSENT_PLUGIN = "UserConsentPlugin"

//Method names
const val METHOD_INITIALISE_AND_SHOW = "initialiseAndShow"
const val METHOD_PRIVACY_SETINGS = "privacySettings"

//Map keys
const val KEY_DOMAIN_URL = "domainURL"
const val KEY_DOMAIN_ID = "domainId"

//ONE Trust cookie ids
const val NECCESSARY_COOKIES_ID = "C0001"
const val PERFORMANCE_COOKIES_ID = "C0002"
const val FUNCTIONAL_COOKIES_ID = "C0003"
const val TARGETING_COOKIES_ID = "C0004"
const val SOCIAL_COOKIES_ID = "C0005"

const val ONE_TRUST_BANNER_ACTIVITY_REQUEST_CODE = 11111
