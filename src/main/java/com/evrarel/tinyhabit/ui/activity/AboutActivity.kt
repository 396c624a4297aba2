/*
 * Shows an about screen with a toolbar, a heading, a version label and three clickable rows. The
 * activity is the click listener for all three rows, and each click opens WebComActivity with a
 * title and a page address; for the agreement row, the page is a bundled asset chosen by the
 * device language. Views are fetched through an id-keyed cache, so each id found once is not
 * looked up again.
 */
package com.evrarel.tinyhabit.ui.activity

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.ui.widget.NeoSansCompatTextView

import java.util.Locale

class AboutActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setupViews()
    }

    private fun setupViews() {
        // The toolbar becomes the action bar and its title is blanked, so the heading shown comes
        // from tv_title.
        setSupportActionBar(findCachedViewById(R.id.toolbar) as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        val tvTitle = findCachedViewById(R.id.tv_title) as AppCompatTextView
        tvTitle.text = getString(R.string.about)

        val tvVersion = findCachedViewById(R.id.tv_version) as NeoSansCompatTextView
        tvVersion.text = "V1.0.0"

        val llUserAgree = findCachedViewById(R.id.ll_user_agree) as LinearLayout
        llUserAgree.setOnClickListener(this)

        val llPrivacy = findCachedViewById(R.id.ll_privacy) as LinearLayout
        llPrivacy.setOnClickListener(this)

        val llWebSite = findCachedViewById(R.id.ll_evrarel_web_site) as LinearLayout
        llWebSite.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.ll_user_agree -> {
                // Chinese locales get the Chinese agreement, all others the English one
                val lang = Locale.getDefault().language ?: ""
                val url = when {
                    // Matching ignores case, so a language of "zh" or "ZH" both select the Chinese
                    // page.
                    lang.contains("zh", true) -> "file:///android_asset/agreement/user_agreement_zh.html"
                    else -> "file:///android_asset/agreement/user_agreement_en.html"
                }
                WebComActivity.start(this, getString(R.string.user_agreement), url)
            }
            R.id.ll_privacy -> {
                WebComActivity.start(this, getString(R.string.privacy_policy), "http://www.vendor.example/best/privacy.html")
            }
            R.id.ll_evrarel_web_site -> {
                // This row passes the same address as both the title and the page to load.
                WebComActivity.start(this, "https://www.vendor.example/", "https://www.vendor.example/")
            }
        }
    }

    /**
     * Holds nullable views per id for the lifetime of this activity instance.
     */
    private var viewCache = hashMapOf<Int, View?>()

    // Looks up a view once and caches it by id
    override fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        // A null entry is treated as a miss, so an id whose lookup returned null is searched again
        // on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }

        return view
    }
}
