/*
 * Application class that sets up app-wide services when the process starts and routes three app
 * broadcasts to notification, navigation and card-refresh actions. onCreate first stores the
 * instance in sApp and installs the RxJava error handler, then initializes Firebase, utilities,
 * login, the broadcast receiver, the database, alarms and the core service. It also records the
 * first launch time once. The receiver is registered on the application itself, and each action it
 * handles must appear both in its when branches and in the IntentFilter.
 */
package com.evrarel.tinyhabit

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.multidex.MultiDexApplication
import android.view.Gravity
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ToastUtils
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.config.AlarmScheduler
import com.evrarel.tinyhabit.config.NotificationHelper
import com.evrarel.tinyhabit.model.event.EventRefreshCard
import com.evrarel.tinyhabit.service.CoreService
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.Logger
import com.evrarel.tinyhabit.util.Preferences
import com.hwangjr.rxbus.RxBus
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

class MyApp : MultiDexApplication() {

    companion object {
        /**
         * This is set at the start of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sApp: MyApp

        fun getApp(): MyApp {
            return sApp
        }
    }


    override fun onCreate() {
        super.onCreate()

        sApp = this
        // Once a handler is set, errors that RxJava cannot deliver reach ErrorConsumer and are
        // logged rather than rethrown on the thread.
        RxJavaPlugins.setErrorHandler(MyApp.ErrorConsumer) //配置全局异常捕获器

        // A Firebase start-up failure is logged and the rest of the setup still runs.
        try {
            com.google.firebase.FirebaseApp.initializeApp(this)
        } catch (e: Exception) {
            Logger.log(e)
        }

        Utils.init(MyApp.sApp)
        LoginManager.init(this, getString(R.string.web_client_id))
        registerActionReceiver()
        GreenDaoManager.init(this)
        AlarmScheduler.schedule(this)
        CoreService.startService(this)
        // The time is written only while the stored value is zero or absent, so the first launch
        // is kept across later starts.
        if (Preferences.get<Long>("KEY_FIRST_LAUNCH_TIME", 0L) == 0L) {
            Preferences.put<Long>("KEY_FIRST_LAUNCH_TIME", System.currentTimeMillis())
        }

        // All toasts made through ToastUtils' default maker appear centred on screen.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    }

    /**
     * This serves as RxJava's global error consumer, and logError can also be called directly with
     * any Throwable.
     */
    object ErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        fun logError(e: Throwable) {
            Logger.log(e)
        }

    }

    @SuppressLint("CheckResult")
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives a null action, which matches no branch, so the broadcast is
            // ignored.
            when (intent?.action) {
                "com.evrarel.tinyhabit.ACTION_NOTIFICATION_CLICK_TO_MAIN" -> {
                    Logger.log(" BroadcastHelper.ACTION_NOTIFICATION_CLICK_TO_MAIN ===== ")
                    EventTracker.track(this@MyApp, "reminder_notice_click")
                    MainActivity.start(this@MyApp)
                }
                "com.evrarel.tinyhabit.ACTION_NOTIFICATION_SEND" -> {
                    Logger.log(" BroadcastHelper.ACTION_NOTIFICATION_SEND ===== ")
                    EventTracker.track(this@MyApp, "reminder_notice_pv")
                    NotificationHelper.showNotification(getApp())
                }
                "com.evrarel.tinyhabit.RESET_PUNCH_CARDS_STATUS" -> {
                    Logger.log(" BroadcastHelper.ACTION_RESET_PUNCH_CARDS_STATUS ===== ")
                    // The broadcast only posts a refresh event to RxBus subscribers; the receiver
                    // changes no card data itself.
                    RxBus.get().post(EventRefreshCard(3,null))
                }
            }
        }

    }

    /**
     * An action left out of this filter never reaches onReceive, even when the receiver has a
     * branch for it.
     */
    private fun registerActionReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrarel.tinyhabit.ACTION_NOTIFICATION_CLICK_TO_MAIN")
        intentFilter.addAction("com.evrarel.tinyhabit.ACTION_NOTIFICATION_SEND")
        intentFilter.addAction("com.evrarel.tinyhabit.RESET_PUNCH_CARDS_STATUS")
        registerReceiver(receiver, intentFilter)
    }
}
