/*
 * Reads the launch Intent's extras into a pager adapter and shows it in a full-screen ViewPager.
 * Pages and font styles arrive as JSON strings decoded with Gson, and the other settings arrive as
 * plain values. The activity is also the adapter's UrlHandler.
 */
package com.sollario.feedapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.sollario.feedapp.models.ContentFontStyles
import com.sollario.feedapp.models.WebViewPage

class MainActivity : Activity(), UrlHandler {

    val adapter = MyPagerAdapter()
    lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every extra is optional; a missing one keeps the adapter's default.
        val extras = intent.extras ?: Bundle()
        val gson = Gson()
        // The pages extra must hold a JSON array, and the order of that array becomes the
        // adapter's page order.
        extras.getString("pages")?.let {
            adapter.webViewPages = gson.fromJson(it, Array<WebViewPage>::class.java).toList()
        }
        extras.getString("fonts")?.let { adapter.fontsData = gson.fromJson(it, ContentFontStyles::class.java) }
        adapter.loginState = extras.getString("loginState", adapter.loginState)
        adapter.startMeteringCount = extras.getInt("startMeteringCount", adapter.startMeteringCount)
        adapter.maxMeteringPages = extras.getInt("maxMeteringPages", adapter.maxMeteringPages)
        adapter.startIndex = extras.getInt("startIndex", adapter.startIndex)
        adapter.textSizeMultipler = extras.getFloat("textSizeMultipler", adapter.textSizeMultipler)
        adapter.handlerInterface = this
        pager = ViewPager(this)
        // A ViewPager built in code has no id, and a view needs one for its state to be saved and
        // restored.
        pager.id = View.generateViewId()
        pager.adapter = adapter
        // This is set after the adapter because ViewPager ignores a current item until it has
        // pages; a startIndex outside the range is clamped to the first or last page.
        pager.currentItem = adapter.startIndex
        setContentView(pager)
    }

    override fun loadUrl(url: String, position: Int) {
        // The position is not used here; the URL opens in whatever activity handles ACTION_VIEW
        // for it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
