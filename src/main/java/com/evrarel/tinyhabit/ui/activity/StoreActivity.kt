/*
 * Wraps the shared app-wall activity from the appstore support library. It supplies the domain URL
 * at launch, forces full screen, and logs clicks and install-state changes as tracking events.
 * Each override calls super first, so the base class behavior runs before the event is logged.
 */
package com.evrarel.tinyhabit.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evrarel.tinyhabit.config.MetaDataUtils
import com.evrarel.tinyhabit.util.ActivityUiHelper
import com.evrarel.tinyhabit.util.EventTracker

class StoreActivity : com.evrarel.support.appstore.adapter.AppStoreActivity() {

    companion object {
        /**
         * Builds the launch intent with the main domain read by MetaDataUtils under
         * "extra_domain_url", then starts it from the given context.
         */
        fun start(ctx: Context) {
            val intent = Intent(ctx, StoreActivity::class.java)
            val url = MetaDataUtils.getMainDomain(ctx)
            intent.putExtra("extra_domain_url", url)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUiHelper.setFullScreen(this, true)
    }

    override fun onAppClicked(pkg: String) {
        super.onAppClicked(pkg)
        // Records the clicked package name as the event value.
        EventTracker.logEvent(this, "appwall_banner", "packagename", pkg)
    }

    override fun onAppStateChanged(pkg: String, isInstalled: Boolean) {
        super.onAppStateChanged(pkg, isInstalled)
        // Status is "2" when the app is installed and "1" otherwise, e.g. "pkg_2".
        EventTracker.logEvent(this, "appwall_click", "packagename_status", "${pkg}_${if (isInstalled) "2" else "1"}")
    }
}
