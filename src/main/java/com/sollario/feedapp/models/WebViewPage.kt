package com.sollario.feedapp.models

// accessLevel "metered" counts toward the reader's metering limit.
data class WebViewPage(val htmlContent: String? = null, val accessLevel: String? = null)
