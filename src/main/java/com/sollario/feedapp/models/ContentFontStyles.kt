/*
 * Gson targets for the fonts extra: each text role may name a font, and a key missing from the
 * JSON stays null.
 */
package com.sollario.feedapp.models

data class ContentFontStyle(val name: String? = null)

data class ContentFontStyles(
    val headline: ContentFontStyle? = null,
    val body: ContentFontStyle? = null,
    val author: ContentFontStyle? = null,
    val subheadline: ContentFontStyle? = null,
    val imagecaption: ContentFontStyle? = null,
    val category: ContentFontStyle? = null,
    val timestamp: ContentFontStyle? = null
)
