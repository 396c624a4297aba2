package com.evrarel.tinyhabit.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.ui.dialog2.ProgressDialog
import java.util.WeakHashMap

/**
 * Window and status bar set-up for the screens, and the progress dialog shown over a screen
 * while it waits (sign-in).
 */
object ActivityUiHelper {

    // At most one progress dialog per activity; a finished activity drops out by itself.
    private val progressDialogs = WeakHashMap<Activity, ProgressDialog>()

    /**
     * Lets the content draw behind a transparent status bar (API 21 and later; earlier versions
     * keep their window).
     */
    fun initWindow(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * true hides the status bar, false shows it again.
     */
    fun setFullScreen(activity: Activity, fullScreen: Boolean) {
        if (fullScreen) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Paints the status bar in the theme's colorPrimaryDark (API 21 and later).
     */
    fun applyTheme(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
        }
    }

    /**
     * lightBar true gives dark status bar icons for a light bar, false light icons (API 23 and
     * later; earlier versions always have light icons).
     */
    fun setStatusBarMode(activity: Activity, lightBar: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = if (lightBar) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /**
     * Shows the progress dialog over activity; a second call while it shows does nothing, and a
     * finishing activity gets none.
     */
    fun showProgress(activity: Activity) {
        if (activity.isFinishing) return
        val dialog = progressDialogs[activity] ?: ProgressDialog(activity).also { progressDialogs[activity] = it }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Hides the progress dialog of activity, if one shows.
     */
    fun hideProgress(activity: Activity) {
        val dialog = progressDialogs.remove(activity) ?: return
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
