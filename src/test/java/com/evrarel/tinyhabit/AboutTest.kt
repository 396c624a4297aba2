package com.evrarel.tinyhabit

import android.app.Activity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.evrarel.tinyhabit.util.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** About from the more page, and its pages in WebComActivity. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {

    private lateinit var web: Activity

    private fun open(about: Activity, row: Int): Pair<String, String> {
        about.findViewById<View>(row).performClick()
        web = AppDriver.next(about)
        val url = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        return web.findViewById<TextView>(R.id.tv_title).text.toString() to url
    }

    @Test
    fun aboutShowsVersionAndOpensItsPages() {
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_GUIDE", true)
        val main = AppDriver.startMain()
        main.findViewById<View>(R.id.rb_more).performClick()
        AppDriver.idle()
        main.findViewById<View>(R.id.ll_about).performClick()
        val about = AppDriver.next<Activity>(main)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())

        assertEquals("User agreement" to "file:///android_asset/agreement/user_agreement_en.html", open(about, R.id.ll_user_agree))
        assertEquals("Privacy policy" to "http://www.vendor.example/best/privacy.html", open(about, R.id.ll_privacy))
        assertEquals("https://www.vendor.example/" to "https://www.vendor.example/", open(about, R.id.ll_evrarel_web_site))
        // a secure page loads no plain-http content
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
        // The web screen's progress bar shows below 100 and hides at 100.
        val view = web.findViewById<WebView>(R.id.webView)
        val bar = web.findViewById<ProgressBar>(R.id.pbLoadProgress)
        shadowOf(view).webChromeClient!!.onProgressChanged(view, 40)
        assertEquals(View.VISIBLE to 40, bar.visibility to bar.progress)
        shadowOf(view).webChromeClient!!.onProgressChanged(view, 100)
        assertEquals(View.GONE, bar.visibility)

        val old = Locale.getDefault()
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
            assertEquals("file:///android_asset/agreement/user_agreement_zh.html", open(about, R.id.ll_user_agree).second)
        } finally {
            Locale.setDefault(old)
        }
    }
}
