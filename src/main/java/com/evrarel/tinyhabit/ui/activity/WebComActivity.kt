/*
 * Shows a web page in a WebView under a toolbar, with the title text and URL taken from the
 * launching intent. The companion start() writes them under "KEY_TITLE" and "KEY_URL", and
 * onCreate reads them back. onCreate configures every WebView setting before calling loadUrl, so
 * the first request already uses them. A progress bar follows loading and hides itself once the
 * page reports 100.
 */
package com.evrarel.tinyhabit.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evrarel.tinyhabit.MyApp
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.util.Logger
import kotlinx.android.synthetic.main.activity_web.*

class WebComActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val webSettings = webView.settings
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                try {
                    // Any value below 100 shows the bar again and sets its progress, so a later
                    // navigation brings it back after it was hidden.
                    if (newProgress == 100) {
                        pbLoadProgress.visibility = View.GONE
                    } else {
                        pbLoadProgress.visibility = View.VISIBLE
                        pbLoadProgress.progress = newProgress
                    }

                } catch (e: Exception) {

                }
            }
        }
        webSettings.javaScriptEnabled = true
        //不使用缓存,加载后退推进也从新请求
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = false
        webSettings.setBuiltInZoomControls(false)
        //gbk
        webSettings.defaultTextEncodingName = "gbk"
        // 开启 database storage API 功能
        webSettings.databaseEnabled = true
        // 开启 DOM storage API 功能
        webSettings.domStorageEnabled = true
        //设置应用缓存路径
        val cacheDir = MyApp.getApp().cacheDir
        webSettings.setAppCachePath(cacheDir.absolutePath + "/webViewCache")
        //不使用缓存
        webSettings.setAppCacheEnabled(false)
        // Mixed-content mode exists only from Lollipop on; on those versions HTTP resources inside
        // an HTTPS page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        val title = intent.getStringExtra("KEY_TITLE")
        // The action bar's own title is cleared so that only tv_title shows the passed title.
        supportActionBar?.title = ""
        tv_title.text = title
        var url = intent.getStringExtra("KEY_URL")
        Logger.log("AppTime web load ======= $url")
        webView.loadUrl(url)
    }

    companion object {
        /**
         * onCreate reads exactly these two extra keys, so callers should launch through here
         * rather than building the intent themselves.
         */
        fun start(activity: FragmentActivity, title: String, url: String) {
            val intent = Intent(activity, WebComActivity::class.java)
            intent.putExtra("KEY_TITLE", title)
            intent.putExtra("KEY_URL", url)
            activity.startActivity(intent)
        }
    }
}
