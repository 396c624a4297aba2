package com.evrarel.tinyhabit

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.evrarel.tinyhabit.ui.activity.LauncherActivity
import com.evrarel.tinyhabit.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Drives the app the way a user starts it: launcher, splash (2 s), main screen, privacy dialog. */
object AppDriver {

    fun idle(millis: Long = 100) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /** The activity that [from] started last, created and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun startMain(agreePrivacy: Boolean = true): MainActivity {
        forgetEarlierTests()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val splash = next<Activity>(launcher)
        idle(2000)
        val main = next<MainActivity>(splash)
        if (agreePrivacy) dialog(main, "Privacy")?.let { click(it, R.id.tv_confirm) }
        return main
    }

    fun dialog(activity: FragmentActivity, tag: String) =
            activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Drops what earlier tests in this JVM left behind: their screens' RxBus subscriptions and the dialog-shown flag. */
    fun forgetEarlierTests() {
        com.hwangjr.rxbus.RxBus::class.java.getDeclaredField("sBus").apply { isAccessible = true }.set(null, null)
        com.evrarel.tinyhabit.ui.dialog.BaseDialogFragment.setShowing(false)
    }

    fun click(dialog: DialogFragment, id: Int) {
        dialog.view!!.findViewById<View>(id).performClick()
        idle()
    }
}
