/*
 * Shows each WebViewPage's HTML in its own WebView inside a ViewPager. instantiateItem takes a
 * page's htmlContent and fills in its template placeholders in a fixed order: first the metering
 * flag, then the text size multiplier, then the font names. It then loads the result into a
 * WebView and sends every link tap to handlerInterface together with that page's position. The
 * public fields are read only when a page is built, and getItemPosition makes every page get
 * rebuilt, so changes to them show after notifyDataSetChanged. The containers map holds one
 * WebView per live position, from instantiateItem until destroyItem.
 */
package com.sollario.feedapp

import android.os.Build
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.sollario.feedapp.models.ContentFontStyles
import com.sollario.feedapp.models.WebViewPage

import java.util.Locale

class MyPagerAdapter : PagerAdapter() {

    var webViewPages: List<WebViewPage> = ArrayList<WebViewPage>()
    /**
     * Only the value "loggedout" turns on the metering check in hasMeteringExceeded.
     */
    var loginState = ""
    var meteringExceded = false
    var handlerInterface: UrlHandler? = null
    /**
     * Metering limit: a page counts as over it once the computed count is strictly greater than
     * this value.
     */
    var maxMeteringPages = 10
    var startMeteringCount = 0
    var startIndex = 0
    /**
     * Written into the HTML through Float.toString, so the default 1.0F becomes "1.0".
     */
    var textSizeMultipler = 1.0F
    /**
     * Keyed by pager position. Entries are added in instantiateItem and removed in destroyItem.
     */
    var containers = SparseArray<WebView>()
    var fontsData: ContentFontStyles? = null

    override fun getCount(): Int {
        return webViewPages.size
    }

    /**
     * POSITION_NONE tells ViewPager every page is stale, so notifyDataSetChanged destroys and
     * re-creates all of them with the current field values.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    // Walks up the view hierarchy and forwards the flag to every enclosing ViewPager
    private fun requestDisallowParentInterceptTouchEvent(v: View, disallowIntercept: Boolean?) {
        if (v.parent is View) {
            if (v.parent is ViewPager) {
                (v.parent as ViewPager).requestDisallowInterceptTouchEvent(disallowIntercept!!)
            }
            requestDisallowParentInterceptTouchEvent(v.parent as View, disallowIntercept)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val webView = WebView(container.context)
        val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Each helper below replaces only its own placeholders, so running them in sequence does
        // not let one step undo another.
        var htmlCode = webViewPages[position].htmlContent.toString()
        htmlCode = checkMeteringString(position, htmlCode)
        htmlCode = setTextSizeMultipler(htmlCode)
        htmlCode = applyFontsToContent(htmlCode)
        webView.layoutParams = lp
        webView.loadDataWithBaseURL(
                "file:///android_res/",
                htmlCode,
                "text/html",
                "utf-8",
                null
        )
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setUseWideViewPort(false)
        webSettings.setLoadsImagesAutomatically(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.setDomStorageEnabled(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.setAllowFileAccess(false)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setJavaScriptEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(true)
        }
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Both overloads return true, so the WebView never navigates by itself. If
        // handlerInterface is null, the tap is simply dropped.
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                    webView: WebView?,
                    request: WebResourceRequest?
            ): Boolean {
                // If request is null, the safe call gives null and toString() turns it into the
                // string "null".
                val pageUrl = request?.getUrl().toString()
                handlerInterface?.loadUrl(pageUrl, position)
                return true
            }

            override fun shouldOverrideUrlLoading(
                    webView: WebView,
                    url: String
            ): Boolean {
                // Platforms that call only this String overload forward the link the same way.
                handlerInterface?.loadUrl(url, position)
                return true
            }
        })
        // The same WebView goes into containers, into the pager and back to ViewPager as the item
        // key.
        containers.put(position, webView)
        container.addView(webView)
        return webView
    }

    fun hasMeteringExceeded(index: Int): Boolean {
        if (loginState.equals("loggedout")) {
            // The current page counts only if its accessLevel is "metered". With maxMeteringPages
            // 10 and startMeteringCount 10, a metered page gives 11 > 10, so it is exceeded, while
            // an unmetered one gives 10 and is not.
            val meteringCount = if (webViewPages[index].accessLevel == "metered") startMeteringCount + 1 else startMeteringCount
            if (meteringCount > maxMeteringPages) {
                return true
            }
        }
        return false
    }

    /**
     * The placeholder becomes "exceded" or is removed entirely, so no literal braces remain in the
     * page either way.
     */
    fun checkMeteringString(index: Int, input: String): String {
        if (hasMeteringExceeded(index)) {
            return input.replace("{{{User.MeteringExceded}}}", "exceded")
        } else {
            return input.replace("{{{User.MeteringExceded}}}", "")
        }
    }

    fun setTextSizeMultipler(input: String): String {
        return input.replace("{{{fontMultiplier}}}", textSizeMultipler.toString())
    }

    /**
     * With no fontsData, the content comes back unchanged, including any {{{Fonts}}} and StyleFont
     * placeholders.
     */
    private fun applyFontsToContent(inputContent: String): String {
        val fonts = fontsData ?: return inputContent

        // Maps a JSON font name to an asset file stem: "Georgia" becomes "Georgia-Regular" and
        // then "georgiaregular", and "Roboto-Bold" becomes "robotobold". A missing name yields "".
        fun mapFontName(jsonName: String?): String {
            if (jsonName == null) return ""
            val fixedName = when (jsonName) {
                "Georgia" -> "Georgia-Regular"
                else -> jsonName
            }
            return fixedName.replace("-", "").lowercase(Locale.getDefault())
        }

        // Get font family names
        val headline = mapFontName(fonts.headline?.name)
        val body = mapFontName(fonts.body?.name)
        val author = mapFontName(fonts.author?.name)
        val subheadline = mapFontName(fonts.subheadline?.name)
        val imagecaption = mapFontName(fonts.imagecaption?.name)
        // Category and timestamp fall back to the body font when their style is absent. The other
        // roles become "" instead.
        val categoryFont = if (fonts.category != null) mapFontName(fonts.category?.name) else body
        val timestamp = if (fonts.timestamp != null) mapFontName(fonts.timestamp?.name) else body

        // Build @font-face block
        val fontFaceCss = buildString {
            append("@font-face {font-family: '$headline';src: url('file:///android_asset/fonts/$headline.ttf')} ")
            append("@font-face {font-family: '$body';src: url('file:///android_asset/fonts/$body.ttf')} ")
            append("@font-face {font-family: '$author';src: url('file:///android_asset/fonts/$author.ttf')} ")
            append("@font-face {font-family: '$subheadline';src: url('file:///android_asset/fonts/$subheadline.ttf')} ")
            append("@font-face {font-family: '$imagecaption';src: url('file:///android_asset/fonts/$imagecaption.ttf')} ")
            append("@font-face {font-family: '$categoryFont';src: url('file:///android_asset/fonts/$categoryFont.ttf')} ")
            append("@font-face {font-family: '$timestamp';src: url('file:///android_asset/fonts/$timestamp.ttf')} ")
        }

        // Every token ends in "Name", so "StyleFont1Name" never matches inside "StyleFont10Name".
        // Each token therefore receives only its own role's font, whatever the replacement order.
        return inputContent
            .replace("{{{Fonts}}}", fontFaceCss)
            .replace("StyleFont1Name", headline)
            .replace("StyleFont3Name", headline)
            .replace("StyleFont2Name", body)
            .replace("StyleFont4Name", body)
            .replace("StyleFont5Name", author)
            .replace("StyleFont8Name", author)
            .replace("StyleFont6Name", subheadline)
            .replace("StyleFont9Name", subheadline)
            .replace("StyleFont7Name", imagecaption)
            .replace("StyleFont10Name", imagecaption)
            .replace("StyleFont20Name", imagecaption)
            .replace("StyleFont11Name", categoryFont)
            .replace("StyleFont12Name", categoryFont)
            .replace("StyleFont13Name", timestamp)
            .replace("StyleFont14Name", timestamp)
    }


    /**
     * Drops the containers entry as well, so that map holds only pages that are currently
     * instantiated.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as WebView)
        containers.remove(position)
    }

    /**
     * instantiateItem returns the WebView itself, so identity comparison is enough here.
     */
    override fun isViewFromObject(itemView: View, `object`: Any): Boolean {
        return `object` === itemView
    }

}
