/*
 * Robolectric driver that turns a JSON feed file into the Intent extras MainActivity starts from.
 * It then steps the pager through every page and prints the HTML each page's WebView last loaded.
 * Top-level keys become extras by type: pages and fonts stay JSON text, loginState becomes a
 * string, textSizeMultipler a float, and every other key an int. A key whose value is not a number
 * therefore makes the run fail.
 */
package com.sollario.feedapp

import android.content.Intent
import android.os.Looper.getMainLooper

import com.google.gson.JsonParser

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// mvn -B test -Dtest=FeedAppExample -Dfeed=FILE: opens the feed in FILE and prints each page's HTML.
@RunWith(RobolectricTestRunner::class)
class FeedAppExample {

    @Test
    fun run() {
        val feed = JsonParser.parseString(File(System.getProperty("feed") ?: "src/test/resources/feed-sample.json").readText()).asJsonObject
        val intent = Intent()
        for ((key, value) in feed.entrySet()) {
            when (key) {
                "pages", "fonts" -> intent.putExtra(key, value.toString())
                "loginState" -> intent.putExtra(key, value.asString)
                "textSizeMultipler" -> intent.putExtra(key, value.asFloat)
                else -> intent.putExtra(key, value.asInt)
            }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        for (position in 0 until activity.adapter.count) {
            activity.pager.setCurrentItem(position, false)
            // Idling the main looper lets the pager create the page at the new position before its
            // WebView is read from containers.
            shadowOf(getMainLooper()).idle()
            println("--- page $position ---\n" + shadowOf(activity.adapter.containers[position]).lastLoadDataWithBaseURL.data)
        }
    }
}
