/*
 * Shows the signed-in user's habit cards, read from the GreenDao card table, filtered by user ID
 * and sorted by creation time in a HabitCardAdapter. The fragment registers on RxBus in onCreate
 * and unregisters in onDestroy. Login, logout and type-3 refresh events rebuild the whole list,
 * while other refresh events and guide events go to the adapter. onResume reloads when the date
 * has changed since the last load, and reschedules alarms first if the date went backwards.
 * setupViews must run before the first reload, because it creates the layout manager that a new
 * adapter receives, and it may seed a default card on first use.
 */
package com.evrarel.tinyhabit.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.config.AlarmScheduler
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.CardInfoDao
import com.evrarel.tinyhabit.model.event.EventAddCardBtnClick
import com.evrarel.tinyhabit.model.event.EventLogIn
import com.evrarel.tinyhabit.model.event.EventLogOut
import com.evrarel.tinyhabit.model.event.EventRefreshCard
import com.evrarel.tinyhabit.model.event.EventShowGuideTip
import com.evrarel.tinyhabit.ui.activity.MedalActivity
import com.evrarel.tinyhabit.ui.activity.StoreActivity
import com.evrarel.tinyhabit.ui.adapter.CardItemDecoration
import com.evrarel.tinyhabit.ui.adapter.HabitCardAdapter
import com.evrarel.tinyhabit.ui.adapter.ScrollControlLinearLayoutManager
import com.evrarel.tinyhabit.util.DateUtils
import com.evrarel.tinyhabit.util.DimenUtils
import com.evrarel.tinyhabit.util.Preferences
import com.evrarel.tinyhabit.util.generateId
import com.evrarel.tinyhabit.util.log
import com.evrarel.tinyhabit.util.logException
import com.evrarel.tinyhabit.util.trackEvent
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import kotlinx.android.synthetic.main.fragment_cards.*

import java.util.Comparator

/**
 * 卡目列表Fragment
 */
class CardsFragment : CachedViewFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * The adapter is created on the first reload that has a live view; later reloads pass new
     * cards to it through setCards instead of building a new one.
     */
    private var adapter: HabitCardAdapter? = null
    private var layoutManager: ScrollControlLinearLayoutManager? = null
    private var refreshing = false
    /**
     * Holds the date string from the last reload, set by reloadCards; onResume compares it with
     * DateUtils.getDate() and parses both strings as integers.
     */
    private var lastDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is registered for its whole life, not just while the view exists, so events
        // can arrive after the view is destroyed; reloadCards checks for that case.
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup views
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        if (lastDate != DateUtils.getDate()) {
            val activity = activity ?: return
            // If the current date is numerically smaller than lastDate, alarms are rescheduled
            // before the reload; a later date only triggers the reload.
            if (DateUtils.getDate().toInt() < lastDate.toInt()) {
                AlarmScheduler.schedule(activity)
            }
            reloadCards(activity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // An exception thrown while unregistering is logged instead of being allowed to
            // interrupt destruction.
            RxBus.get().unregister(this)
        } catch(e: Exception) {
            logException(e)
        }
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivIndexStore -> {
                trackEvent("home_store")
                // If the fragment is detached, the tracking event has already been sent but no
                // screen is opened.
                val activity = activity ?: return
                StoreActivity.start(activity)
            }
            R.id.iv_medal -> {
                trackEvent("home_medal")
                val activity = activity ?: return
                startActivity(Intent(activity, MedalActivity::class.java))
            }
        }
    }

    override fun onRefresh() {
        // While a refresh is marked in progress, further pull gestures do nothing.
        if (refreshing) return
        refreshing = true
        swipe_refresh.isRefreshing = true
    }

    @Subscribe
    fun onAddBtnClick(event: EventAddCardBtnClick) {
        // A null adapter counts as zero cards, so the no-data event is tracked.
        if ((adapter?.cards?.size ?: 0) > 0) {
            trackEvent("home_add_habit")
        } else {
            trackEvent("home_nodata_addhabit")
        }
    }

    @Subscribe
    fun onLogIn(event: EventLogIn) {
        // Reload habits
        reloadCards(activity ?: return)
    }

    @Subscribe
    fun onLogout(event: EventLogOut) {
        // Reload habits
        reloadCards(activity ?: return)
    }

    @Subscribe
    fun refreshCardList(event: EventRefreshCard) {
        // Type 3 reloads the full list from the database; every other type is passed to the
        // adapter to update in place.
        if (event.type == 3) {
            reloadCards(activity ?: return)
        } else {
            adapter?.onCardRefreshed(event)
        }
    }

    @Subscribe
    fun showGuideTipView(event: EventShowGuideTip) {
        adapter?.scheduleGuide()
    }

    /**
     * Switches between the empty placeholder and the list. Hiding the placeholder clears the tip's
     * bouncing animation, so it does not keep running.
     */
    fun showEmptyView(show: Boolean) {
        if (!show) {
            cl_list_empty.visibility = View.GONE
            swipe_refresh.visibility = View.VISIBLE
            // 结束



            tv_add_tip.clearAnimation()
        } else {
            trackEvent("home_nodata_pv")
            cl_list_empty.visibility = View.VISIBLE
            // Moves the tip from 0 to -8dp on the Y axis, which is upward; with REVERSE and
            // INFINITE it goes up and back forever, taking 600ms each way.
            val translate = TranslateAnimation(0f, 0f, 0f, - DimenUtils.dpToPx(8).toFloat())
            translate.repeatMode = Animation.REVERSE
            translate.repeatCount = Animation.INFINITE
            translate.duration = 600
            translate.interpolator = DecelerateInterpolator()
            tv_add_tip.startAnimation(translate)
            swipe_refresh.visibility = View.GONE
        }
    }

    private fun setupViews() {
        ivIndexStore.setOnClickListener(this)
        iv_medal.setOnClickListener(this)

        // Pulses the medal from 90% to full size around its centre, taking 300ms each way, and
        // repeats forever.
        val scaleAnimation = ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 300L
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.repeatCount = Animation.INFINITE
        iv_medal_ani.startAnimation(scaleAnimation)

        val activity = activity
        if (activity != null) {
            swipe_refresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
            swipe_refresh.setOnRefreshListener(this)
            layoutManager = ScrollControlLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(CardItemDecoration())

            recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
            btn_go_setting.setOnClickListener(this)

            // On first use, a default card is inserted only when the table holds no cards for any
            // user and the guide flag is unset.
            if (!Preferences.getBoolean("KEY_HAS_SHOW_FRESH_GUIDE")) {
                val userId = LoginManager.userId
                val cardName = getString(R.string.default_card_name)
                val allCards = GreenDaoManager.getCardInfoDao().loadAll()
                if (allCards == null || allCards.isEmpty()) {
                    val currentTime = System.currentTimeMillis()
                    // The two timestamps get the same current time, so a new card sorts as the
                    // newest.
                    val cardInfo = CardInfo(generateId(), userId, currentTime, currentTime, cardName, 0, 1, 0, 0, "", "", false)
                    GreenDaoManager.getCardInfoDao().insertOrReplace(cardInfo)
                }

            }

            // Init Data
            reloadCards(activity)
        }


        // Swipe-to-refresh is turned off after setup, so users cannot trigger onRefresh by pulling
        // down.
        swipe_refresh.isEnabled = false
    }

    private fun reloadCards(activity: FragmentActivity) {
        // An event can arrive while the view is destroyed and the fragment kept: nothing to show.
        view ?: return
        // lastDate is updated before the query, so a later onResume on the same date does not
        // reload again.
        lastDate = DateUtils.getDate()
        val allCards = GreenDaoManager.getCardInfoDao()
                .queryBuilder()
                .where(CardInfoDao.Properties.UserID.eq(LoginManager.userId))
                .list()
        log("reLoadCards ====> userId:${LoginManager.userId}   allCards.size ==${allCards.size}")
        allCards?.let {
            // An empty result shows the placeholder, but an adapter is still created or updated
            // with the empty list.
            showEmptyView(it.size <= 0)
            // Cards are sorted oldest first by createTime; sortedWith is stable, so cards with the
            // same time keep their query order.
            val sortedCards = it.sortedWith(CreateTimeComparator()).toMutableList()
            if (adapter == null){
                adapter = HabitCardAdapter(activity, this, sortedCards )
                // layoutManager is null if the activity was missing during setupViews; in that
                // case the adapter gets none.
                layoutManager?.let{  adapter?.setLayoutManager(it)}
                recyclerView.adapter = adapter
            } else{
                adapter?.setCards(sortedCards)
            }
            // The guide is scheduled on every reload for as long as the preference flag stays
            // unset.
            if (!Preferences.getBoolean("KEY_HAS_SHOW_FRESH_GUIDE")) {
                adapter?.scheduleGuide()
            }
        }
    }

    class CreateTimeComparator : Comparator<CardInfo> {
        override fun compare(o1: CardInfo, o2: CardInfo): Int {
            // Sorts in ascending order; compareValues puts a null value before any non-null one.
            return compareValues(o1.createTime, o2.createTime)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
