package com.evrarel.tinyhabit.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evrarel.tinyhabit.config.MetaDataUtils
import com.evrarel.tinyhabit.util.ActivityUiHelper
import com.evrarel.tinyhabit.util.EventTracker

class StoreActivity : com.evrarel.support.appstore.adapter.AppStoreActivity() {

    companion object {
        fun start(ctx: Context) {
            val it = Intent(ctx, StoreActivity::class.java)
            val url = MetaDataUtils.getMainDomain(ctx)
            // The base store activity reads its domain from this extra, taken from the manifest
            // metadata.
            it.putExtra("extra_domain_url", url)
            ctx.startActivity(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUiHelper.setFullScreen(this, true)
    }

    override fun onAppClicked(pkg: String) {
        super.onAppClicked(pkg)
        EventTracker.logEvent(this, "appwall_banner", "packagename", pkg)
    }

    override fun onAppStateChanged(pkg: String, flag: Boolean) {
        super.onAppStateChanged(pkg, flag)
        // Status is "2" when flag is true and "1" otherwise, e.g. "pkg_2".
        EventTracker.logEvent(this, "appwall_click", "packagename_status", "${pkg}_${if (flag) "2" else "1"}")
    }
}
