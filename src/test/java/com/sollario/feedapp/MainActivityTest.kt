/*
 * Robolectric tests of MainActivity's pager. open builds the activity from the same extras a feed
 * gives, with metering counts fixed at 10 and a text-size multiplier of 1.25. page serialises a
 * WebViewPage with Gson into one element of the pages array. loaded reads what a page's WebView
 * last received through loadDataWithBaseURL. The tests cover token filling, which pages exist as
 * the pager moves, link taps, the metering replacement and font substitution.
 */
package com.sollario.feedapp

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.webkit.WebResourceRequest

import com.google.gson.Gson
import com.sollario.feedapp.models.WebViewPage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun open(pages: String, fonts: String? = null, login: String = "loggedout", start: Int = 0): MainActivity {
        // pages is wrapped in brackets, so callers pass comma-joined page objects. A null fonts is
        // still put as an extra, and fontCases expects the HTML back unchanged in that case.
        val intent = Intent().putExtra("pages", "[$pages]").putExtra("fonts", fonts).putExtra("loginState", login)
            .putExtra("startMeteringCount", 10).putExtra("maxMeteringPages", 10).putExtra("textSizeMultipler", 1.25F).putExtra("startIndex", start)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun page(html: String, level: String? = null) = Gson().toJson(WebViewPage(html, level))

    private fun loaded(a: MainActivity, position: Int) = shadowOf(a.adapter.containers[position]).lastLoadDataWithBaseURL

    @Test
    fun opensEachPageWithItsTokensFilled() {
        val html = "{{{User.MeteringExceded}}}|{{{fontMultiplier}}}|StyleFont1Name"
        // B is metered and the reader is logged out, so B's metering token becomes exceded while
        // A's becomes empty. fontMultiplier becomes 1.25, and the headline font Georgia fills
        // StyleFont1Name as georgiaregular.
        val a = open(page("A$html") + "," + page("B$html", "metered"), """{"headline": {"name": "Georgia"}}""")
        assertEquals("file:///android_res/", loaded(a, 0).baseUrl)
        assertEquals("A|1.25|georgiaregular", loaded(a, 0).data)
        assertEquals("Bexceded|1.25|georgiaregular", loaded(a, 1).data)
    }

    @Test
    fun pagingCreatesNeededPagesAndDestroysDroppedOnes() {
        // Starting at index 3 of 4 pages, only pages 2 and 3 are expected to exist: the current
        // page and its one neighbour.
        val a = open((0..3).joinToString(",") { page("p$it") }, start = 3)
        assertEquals(3, a.pager.currentItem)
        assertEquals(listOf(2, 3), (0..3).filter { a.adapter.containers[it] != null })
        val last = a.adapter.containers[3]
        // After jumping to 0, the set becomes 0 and 1, the pager holds two children, and page 3's
        // WebView must be detached.
        a.pager.setCurrentItem(0, false)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(0, 1), (0..3).filter { a.adapter.containers[it] != null })
        assertEquals(2, a.pager.childCount)
        assertNull(last.parent)
        // Replacing the first page and notifying the adapter must keep the pager at 0 and reload
        // that page with the new HTML.
        a.adapter.webViewPages = listOf(WebViewPage("new", null)) + a.adapter.webViewPages.drop(1)
        a.adapter.notifyDataSetChanged()
        shadowOf(getMainLooper()).idle()
        assertEquals(0, a.pager.currentItem)
        assertEquals("new", loaded(a, 0).data)
    }

    @Test
    fun linkTapOpensViewIntentWithPagePosition() {
        val a = open(page("a") + "," + page("b"))
        val taps = mutableListOf<Int>()
        val activity = a.adapter.handlerInterface!!
        // The wrapper records the position passed with each tap and then forwards to the
        // activity's own handler, so the test checks both the position and the started VIEW
        // intent.
        a.adapter.handlerInterface = object : UrlHandler {
            override fun loadUrl(url: String, position: Int) { taps += position; activity.loadUrl(url, position) }
        }
        val webView = a.adapter.containers[1]
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.com/story")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        assertEquals(listOf(1), taps)
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/story", started.dataString)
        // The String overload of shouldOverrideUrlLoading is expected to go through the same
        // handler with the same position.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://example.com/other"))
        assertEquals(listOf(1, 1), taps)
    }

    @Test
    fun meteringCases() {
        // loginState, accessLevel -> replacement, at startMeteringCount 10 and maxMeteringPages 10
        for ((login, level, expected) in listOf(
            Triple("loggedin", "metered", ""), Triple("loggedout", null, ""), Triple("loggedout", "metered", "exceded"))) {
            // Only a logged-out reader on a metered page sees the exceded text. The message names
            // login and level, so a failure shows which case broke.
            assertEquals("$login $level", expected, loaded(open(page("{{{User.MeteringExceded}}}", level), login = login), 0).data)
        }
    }

    @Test
    fun fontCases() {
        val html = "{{{Fonts}}}StyleFont11Name StyleFont13Name"
        assertEquals(html, loaded(open(page(html)), 0).data)
        val a = open(page(html), """{"body": {"name": "Open-Sans"}, "category": {"name": "Georgia"}}""")
        val data = loaded(a, 0).data
        // StyleFont11Name takes the category font and StyleFont13Name the body font: Georgia
        // becomes georgiaregular and Open-Sans becomes opensans. Each used font must appear as a
        // url() to a ttf under android_asset/fonts, and opening each asset proves the file exists.
        assertTrue(data.endsWith("georgiaregular opensans"))
        for (font in listOf("georgiaregular", "opensans")) {
            assertTrue(data.contains("url('file:///android_asset/fonts/$font.ttf')"))
            a.assets.open("fonts/$font.ttf").close()
        }
    }
}
