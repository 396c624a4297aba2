/*
 * Stateless helpers for linking to other apps and reading the display. They build a per-app JSON
 * URL, open a Play Store listing with a referrer, check whether a package is installed and launch
 * it through its launcher activity. They also report screen width and height and whether an
 * activity is gone. Failures while starting activities are swallowed, so callers get no error
 * back.
 */
package com.evrarel.support.appstore.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.WindowManager

object AppStoreLinks {

    fun buildMatrixUrl(ctx: Context, domainUrl: String): String {
        return domainUrl + "apps/matrix/" + ctx.packageName + ".json"
    }

    fun openPlayStoreFromBanner(context: Context, pkg: String) {
        // %3D is the URL-encoded "=", so for host package "com.foo.bar" the suffix reads
        // "&referrer=utm_source%3Dfoo.bar_pic"; the icon variant differs only by ending in
        // "_icon".
        openPlayStore(context, pkg, "&referrer=utm_source%3D${dropFirstPackageSegment(context.packageName)}_pic")
    }

    fun openPlayStoreFromIcon(context: Context, pkg: String) {
        openPlayStore(context, pkg, "&referrer=utm_source%3D${dropFirstPackageSegment(context.packageName)}_icon")
    }

    fun openPlayStore(context: Context, pkg: String, suffix: String) {
        try {
            // suffix is appended raw after the id parameter, so it must start with "&" and already
            // be URL-encoded.
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$pkg" + suffix)
            val googlePlay = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets this start from a non-Activity context such as an application context.
            googlePlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // If no app can handle the URL, startActivity throws and the catch below drops it, so
            // nothing opens.
            context.startActivity(googlePlay)
        } catch (e: Exception) {

        }
    }

    /**
     * Returns everything after the first dot: "a.b.c" gives "b.c". With no dot, indexOf is -1 and
     * the whole string comes back.
     */
    fun dropFirstPackageSegment(pkg: String): String {
        return pkg.substring(pkg.indexOf(".")+1)
    }

    fun isPackageInstalled(ctx: Context, pkg: String): Boolean {
        return try {
            // getPackageInfo throws when the package is absent, which the catch turns into false.
            ctx.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: Throwable) {
            false
        }
    }

    fun launchApp(ctx: Context, packageName: String) {
        try {
            // With no launcher activity for the package there is nothing to start, so it returns
            // quietly.
            val intent = findLaunchIntent(ctx, packageName) ?: return
            ctx.startActivity(intent)
        } catch (e: Throwable) {}
    }

    /**
     * Scans every launcher activity on the device and returns an explicit intent for the first one
     * in the given package, or null if none matches.
     */
    fun findLaunchIntent(ctx: Context, packageName: String): Intent? {
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pkgAppsList = ctx.packageManager.queryIntentActivities(mainIntent, 0)

        // Loop through all matching intents, looking for one that belongs to the provided pkgName
        for (appInfo in pkgAppsList) {

            val pkgName = appInfo.activityInfo.packageName

            val launchName = appInfo.activityInfo.name

            if(pkgName == packageName)
            {
                val launchIntent = Intent()
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launchIntent.setClassName(pkgName, launchName)
                return launchIntent
            }
        }

        return null
    }

    fun getScreenWidth(ctx: Context) : Int{
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getRealSize includes areas such as navigation bars, so on API 17 and up the
                // value can exceed the app window size that getSize gives.
                wm.defaultDisplay.getRealSize(size)
            } else {
                wm.defaultDisplay.getSize(size)
            }
            return size.x
        }

        // Fallback when no WindowManager is available; displayMetrics reports the app's usable
        // width.
        return ctx.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(ctx: Context) : Int{
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.defaultDisplay.getRealSize(size)
            } else {
                wm.defaultDisplay.getSize(size)
            }
            return size.y
        }

        return ctx.resources.displayMetrics.heightPixels
    }

    fun isActivityDestroyed(act: Activity) : Boolean {
        // isDestroyed exists only from API 17; older versions fall back to isFinishing, which is
        // already true while the activity is finishing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) act.isDestroyed else act.isFinishing
    }

}
