/*
 * Shows the detail screen for one medal level picked by the "KEY_MEDAL_TYPE" intent extra. It
 * shows the level's name, its target punch count and the habit cards that earned it. onCreate
 * reads the level and its earned items from MedalManager in setupMedalHeader before anything else
 * uses them, then logs a page-view event. The horizontal card list starts collapsed and is toggled
 * by iv_show_or_hide. iv_share asks for storage permission, then renders and shares an image of
 * the medal.
 */
package com.evrarel.tinyhabit.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.data.MedalManager
import com.evrarel.tinyhabit.model.MedalItemInfo
import com.evrarel.tinyhabit.ui.adapter.MedalAdapter
import com.evrarel.tinyhabit.util.ActivityUiHelper
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.ShareUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_medal_detail.*
import kotlinx.android.synthetic.main.share_punch_medal.view.*

class MedalDetailActivity : BaseActivity(), View.OnClickListener {

    // Whether the card list is shown. It starts false, so the cards are hidden until the toggle
    // button is first clicked.
    private var expanded = false
    // This value and the next two are overwritten in setupMedalHeader for types 1 to 4. With any
    // other type, medalItems stays the empty map and targetCount stays 14.
    private var medalType: Int = 1
    private var targetCount: Int = 14
    // Earned items keyed by String, taken from MedalManager. The same map is handed to
    // MedalAdapter and counted in the share image and the tracking events.
    private var medalItems: HashMap<String, MedalItemInfo> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUiHelper.initWindow(this)
        ActivityUiHelper.setFullScreen(this, false)
        setContentView(R.layout.activity_medal_detail)
        setupMedalHeader()
        setupRecyclerView()
        // Runs after setupMedalHeader so the label uses the real type and item count. Type 2 with
        // 5 items gives "2 _5", with a space before the underscore.
        EventTracker.logEvent(this,"obtain_medal_pv","level_habitcount","$medalType _${medalItems.size}")
    }

    private fun setupMedalHeader() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // 1 = junior, 2 = intermediate, 3 = senior, 4 = master
        medalType = intent.getIntExtra("KEY_MEDAL_TYPE", 1)
        when (medalType) {
            1 -> {
                tv_medal.text = getString(R.string.junior)
                tv_medal_des.text = getString(R.string.medal_punching_des, 7)
                medalItems = MedalManager.getMedal().juniorMedal
                targetCount = 7
                // The gray picture is used when no habit has earned this level, and the colorful
                // one otherwise.
                iv_medal.setImageResource(if (medalItems.isEmpty()) R.drawable.pic_junior_gray else R.drawable.pic_junior_colorful)
            }
            2 -> {
                tv_medal.text = getString(R.string.intermediate)
                tv_medal_des.text = getString(R.string.medal_punching_des, 14)
                medalItems = MedalManager.getMedal().intermediateMedal
                targetCount = 14
                iv_medal.setImageResource(if (medalItems.isEmpty()) R.drawable.pic_intermediate_gray else R.drawable.pic_intermediate_colorful)
            }
            3 -> {
                tv_medal.text = getString(R.string.senior)
                tv_medal_des.text = getString(R.string.medal_punching_des, 30)
                medalItems = MedalManager.getMedal().seniorMedal
                targetCount = 30
                iv_medal.setImageResource(if (medalItems.isEmpty()) R.drawable.pic_senior_gray else R.drawable.pic_senior_colorful)
            }
            4 -> {
                tv_medal.text = getString(R.string.master)
                tv_medal_des.text = getString(R.string.medal_punching_des, 90)
                medalItems = MedalManager.getMedal().masterMedal
                targetCount = 90
                iv_medal.setImageResource(if (medalItems.isEmpty()) R.drawable.pic_master_gray else R.drawable.pic_master_colorful)
            }
        }

        // With no earned items, the share and toggle buttons get no listener and the rotating
        // iv_anima is hidden. onClick can then only be reached from the buttons when the map is
        // non-empty.
        if (medalItems.isEmpty()) {
            tv_cards_count.text = getString(R.string.habits_receive_no_medal)
            iv_show_or_hide.visibility = View.INVISIBLE
            iv_share.visibility = View.GONE
            iv_share.setOnClickListener(null)
            iv_show_or_hide.setOnClickListener(null)
            iv_anima.visibility = View.INVISIBLE
        } else {
            iv_show_or_hide.visibility = View.VISIBLE
            tv_cards_count.text = getString(R.string.habits_receive_the_medal, medalItems.size)
            iv_share.visibility = View.VISIBLE
            iv_share.setOnClickListener(this)
            iv_show_or_hide.setOnClickListener(this)
            // Spins iv_anima around its own center: one full turn every 6000 ms, repeated forever.
            // The linear interpolator keeps the speed constant.
            val anim = RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            anim.repeatMode = Animation.RESTART
            anim.repeatCount = Animation.INFINITE
            anim.duration = 6000
            anim.interpolator = LinearInterpolator()
            iv_anima.startAnimation(anim)
            iv_anima.visibility = View.VISIBLE
        }
        // Applies the initial collapsed state (expanded is false), so the list starts GONE and the
        // button shows the unfold icon.
        updateCardVisibility()
    }

    // Keeps the list visibility and the toggle icon in step with expanded. It is called once at
    // setup and again after every toggle.
    private fun updateCardVisibility() {
        recyclerView.visibility = if (expanded) View.VISIBLE else View.GONE
        iv_show_or_hide.setImageResource(
                if (expanded) R.drawable.btn_fold else R.drawable.btn_unfold)
    }

    @SuppressLint("SetTextI18n")
    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The adapter needs the card container's width, so it is set after the first layout pass
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // ll_medal_cards.width is only non-zero after layout, hence this placement.
                // Removing the listener right after means the adapter is built once, not on every
                // later layout pass.
                recyclerView.adapter = MedalAdapter(this@MedalDetailActivity, ll_medal_cards.width, medalItems)
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_show_or_hide -> {
                // Flips the state, then redraws through the shared helper so the icon and the
                // visibility never disagree.
                expanded = !expanded
                updateCardVisibility()
            }
            R.id.iv_share -> {
                // Logs the same type_count label as the page-view event, for example "3 _2".
                EventTracker.logEvent(this,"obtain_medal_share","level_habitcount","$medalType _${medalItems.size}")
                val rxPermissions = RxPermissions(this)
                // requestEach emits one Permission result per requested permission. Here there is
                // exactly one, for WRITE_EXTERNAL_STORAGE.
                rxPermissions
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permission ->
                            if (permission.granted) {
                                // The lambda receives a view of share_punch_medal and fills its
                                // image and texts. It always uses the colorful picture, because
                                // sharing is only reachable with earned items.
                                val bm = ShareUtil.createBitmap(this, R.layout.share_punch_medal) { v ->
                                    v.iv_medal.setImageResource(when (medalType) {
                                        // Any type other than 1 to 3 falls to the master picture
                                        // and name here. The header, by contrast, sets nothing for
                                        // unknown types.
                                        1 -> R.drawable.pic_junior_colorful
                                        2 -> R.drawable.pic_intermediate_colorful
                                        3 -> R.drawable.pic_senior_colorful
                                        else -> R.drawable.pic_master_colorful
                                    })
                                    v.tv_medal.text = when (medalType) {
                                        1 -> getString(R.string.junior)
                                        2 -> getString(R.string.intermediate)
                                        3 -> getString(R.string.senior)
                                        else -> getString(R.string.master)
                                    }
                                    v.tv_medal_des.text = getString(R.string.medal_punching_des, targetCount)
                                    v.tv_medal_des_02.text = getString(R.string.habits_receive_the_medal, medalItems.size)
                                }
                                when {
                                    // Shares only when createBitmap returned a bitmap. A null
                                    // result ends the click with nothing shared.
                                    bm !== null -> ShareUtil.shareBitmap(this, bm, "")
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                            } else {
                                // Denied permission with ask never again
                            }
                        }
            }
        }
    }
}
