/*
 * Callback for opening a URL from the page at a given position.
 */
package com.sollario.feedapp

interface UrlHandler {
    fun loadUrl(url: String, position: Int)
}
