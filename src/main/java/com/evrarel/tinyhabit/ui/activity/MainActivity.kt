/*
 * Runs the home screen: a two-page ViewPager with cards at page 0 and the more page at page 1, a
 * radio group that switches pages, an add button that opens CardEditActivity, and the privacy and
 * rating dialogs. onCreate sets up the views, shows the privacy dialog until it is agreed to,
 * schedules a delayed remote-config fetch, starts the remote listeners and registers with RxBus.
 * The @Subscribe methods enable the second tab and show the rating dialog. Lifecycle callbacks
 * keep the companion's isForeground flag current, and onPageSelected keeps currentPage current;
 * both can be read from other classes. The back key moves the task to the background instead of
 * finishing it.
 */
package com.evrarel.tinyhabit.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.evrarel.tinyhabit.MyApp
import com.evrarel.tinyhabit.R
import com.evrarel.support.appstore.util.AppStoreLinks
import com.evrarel.tinyhabit.cardsync.CardSyncer
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.config.RemoteConfigLoader
import com.evrarel.tinyhabit.remote.CardRemoteDao
import com.evrarel.tinyhabit.model.event.EventAddCardBtnClick
import com.evrarel.tinyhabit.model.event.EventEnableSwitchMainPage
import com.evrarel.tinyhabit.model.event.EventRate
import com.evrarel.tinyhabit.model.event.EventShowGuideTip
import com.evrarel.tinyhabit.ui.dialog.PrivacyDialog
import com.evrarel.tinyhabit.ui.dialog.RateDialog
import com.evrarel.tinyhabit.ui.fragment.CachedViewFragment
import com.evrarel.tinyhabit.ui.fragment.CardsFragment
import com.evrarel.tinyhabit.ui.fragment.MoreFragment
import com.evrarel.tinyhabit.util.ActivityUiHelper
import com.evrarel.tinyhabit.util.DimenUtils
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.Logger
import com.evrarel.tinyhabit.util.Preferences
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.activity_main.*

@SuppressLint("CheckResult")
class MainActivity : RxAppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    // Keeps the latest rating dialog so that a visible one can be dismissed before a new one
    // replaces it.
    private var ratingDialog: RateDialog? = null

    private var hasResumed = false
    // Delay in milliseconds before scheduleStartupTask fetches the remote config.
    private var delayMillis = 5000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes before it inflates a
        // layout or registers with RxBus, so none of the setup below runs for it. Its onDestroy
        // still runs, which is why the unregister there is wrapped in try/catch.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        setContentView(R.layout.activity_main)
        initViews()
        showPrivacyDialog()
        scheduleStartupTask()
        CardRemoteDao.startListening()
        LoginManager.listenUserDocument()
        ActivityUiHelper.applyTheme(this)
        ActivityUiHelper.setStatusBarMode(this, true)
        RxBus.get().register(this)
        val hasShowGuide = Preferences.getBoolean("KEY_HAS_SHOW_FRESH_GUIDE", false)
        // The more tab stays disabled until the fresh-user guide has been shown;
        // enableSwitchMainPage turns it on later.
        rb_more.isEnabled = hasShowGuide
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        // param_type is 2 on this instance's first resume and 1 on every later resume.
        EventTracker.logEvent(this, "home_pv", "param_type", if (hasResumed) 1 else 2)
        hasResumed = true
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()

        CardSyncer.stopSync()

        try {
            RxBus.get().unregister(this)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    private fun initViews() {
        supportActionBar?.title = null
        supportActionBar?.addOnMenuVisibilityListener { isVisible ->
            if (isVisible) {
                EventTracker.logEvent(this@MainActivity, "home_more_click")
            }
        }
        btn_add.setOnClickListener(this)
        main_viewpager.setPageScrollEnable(false)
        main_viewpager.adapter = MainPagerAdapter(supportFragmentManager)
        // A new screen starts on page 0; currentPage is shared by all instances, so it is reset here.
        currentPage = 0
        main_viewpager.addOnPageChangeListener(this)
        // This listener and onPageSelected keep the radio group and the pager in step.
        // RadioGroup.check ignores an id that is already checked, so the two listeners do not call
        // each other forever.
        RadioGroup_main.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_card -> {
                    main_viewpager.setCurrentItem(0)
                }
                R.id.rb_more -> {
                    main_viewpager.setCurrentItem(1)
                }
                else -> {
                }
            }
        }
    }

    private fun scheduleStartupTask() {
        // The Handler binds to the main looper, so the fetch runs on the UI thread about 5000 ms
        // after onCreate.
        Handler().postDelayed({
            RemoteConfigLoader.fetchRemoteConfig()
        }, delayMillis)
    }

    @Subscribe
    fun enableSwitchMainPage(event: EventEnableSwitchMainPage) {
        rb_more.isEnabled = true
    }

    @Subscribe
    fun checkRatingStar(event: EventRate) {
        // The dialog can show at most twice: the first event raises KEY_RATE_COUNT from 0 to 1,
        // and the second raises it to 2 and clears the show flag while still showing the dialog. A
        // third event returns here.
        if (!Preferences.getBoolean("KEY_SHOW_COMMENT_DIALOG", true)) return
        try {
            if (ratingDialog?.isVisible == true) {
                ratingDialog?.dismiss()
            }
            ratingDialog = RateDialog()

            // 显示对话框的次数记录
            // 记录显示的次数
            var rateCount = Preferences.getInt("KEY_RATE_COUNT", 0)
            Preferences.put("KEY_RATE_COUNT", ++rateCount)
            if (rateCount == 2) {
                Preferences.put("KEY_SHOW_COMMENT_DIALOG", false)
            }

            ratingDialog?.setListener(object: RateDialog.RateListener {
                override fun onRate(isSubmit: Boolean, rate: Float) {
                    if (isSubmit) {
                        // Only an exact rating of 5 opens the Play Store listing and stops future
                        // prompts; any other submitted rating shows a toast.
                        if (rate == 5f) {
                            EventTracker.logEvent(this@MainActivity, "win1_rate_5stars", "times", rateCount)
                            Preferences.put("KEY_SHOW_COMMENT_DIALOG", false)
                            AppStoreLinks.openPlayStore(this@MainActivity, MyApp.getApp().packageName, "")
                        } else {
                            EventTracker.logEvent(this@MainActivity, "win1_rate_less5stars", "times", rateCount)
                            // Moves the shared default toast to the bottom, 80 dp up, for this
                            // toast. The delayed task puts later toasts back in the centre after
                            // 2000 ms.
                            ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, DimenUtils.dpToPx(80))
                            ToastUtils.showShort(getString(R.string.toast_rate))
                            //定时
                            Handler().postDelayed({
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                            }, 2000)
                        }
                        EventTracker.logEvent(this@MainActivity, "win1_rate_submit", "times", rateCount)
                    } else {
                        EventTracker.logEvent(this@MainActivity, "win1_rate_close", "times", rateCount)
                    }
                }
            })
            ratingDialog?.show(supportFragmentManager, "rating")
            EventTracker.logEvent(this, "win_rate_pv", "times", rateCount)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    // Shown on every creation until the user agrees. Declining finishes the activity; agreeing
    // stores the flag and posts EventShowGuideTip.
    private fun showPrivacyDialog() {
        val hasAgreedPrivacy = Preferences.getBoolean("KEY_AGREE_PRIVACY")
        if (!hasAgreedPrivacy) {
            val dialog = PrivacyDialog()
            dialog.setListener(object : PrivacyDialog.PrivacyListener {
                override fun onResult(ok: Boolean) {
                    if (ok) {
                        Preferences.put("KEY_AGREE_PRIVACY", true)
                        EventTracker.logEvent(this@MainActivity, "policy_win_agree")
                        RxBus.get().post(EventShowGuideTip())
                    } else {
                        finish()
                    }
                }
            })
            dialog.show(supportFragmentManager, "Privacy")
            EventTracker.logEvent(this, "policy_win_pv")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LoginManager gets the result only when data is non-null.
        data?.also {
            LoginManager.onActivityResult(requestCode, resultCode, it)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_add -> {
                // Subscribers receive the click event before CardEditActivity starts.
                RxBus.get().post(EventAddCardBtnClick())
                val intent = Intent(this, CardEditActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        RadioGroup_main.check(if(position == 0) R.id.rb_card else R.id.rb_more)
        if (position == 1) {
            EventTracker.logEvent(this, "home_more")
        }
    }

    // Keeps each fragment after creating it. Since getCount is 2, positions are only 0 and 1, and
    // the else branch always fills slot 1, so the non-null assertion below holds.
    class MainPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

        private val fragments = arrayOfNulls<CachedViewFragment>(2)

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    if (fragments[0] == null) {
                        fragments[0] = CardsFragment()
                    }
                }
                else -> {
                    if (fragments[1] == null) {
                        fragments[1] = MoreFragment()
                    }
                }
            }
            return fragments[position]!!
        }

        override fun getCount(): Int {
            return 2
        }
    }

    // The activity stays alive in a background task instead of being destroyed.
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key here, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        /**
         * Written only by this class, in onResume, onPause and onStop.
         */
        var isForeground = false
            private set

        /**
         * Index of the selected pager page, updated in onPageSelected.
         */
        var currentPage = 0
            private set

        fun start(context: Context) {
            // Launching is skipped when the app is in the foreground and the top activity's class name
            // matches MainActivity. Otherwise all activities are finished first and a new start follows.
            val isApplicationForeground = AppUtils.isAppForeground()
            val topActivity = ActivityUtils.getTopActivity()
            if (topActivity != null && isApplicationForeground && topActivity.javaClass.name == MainActivity::class.java.name) {
                return
            } else {
                ActivityUtils.finishAllActivities()
                val intent = Intent(context, MainActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, for
                // example an application or service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

}
