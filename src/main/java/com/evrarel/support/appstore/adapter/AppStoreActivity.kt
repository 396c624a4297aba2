/*
 * Shows a portrait screen with a vertical list of grouped apps whose header is a horizontally
 * paging banner carousel, both filled from a config that StoreLoader fetches for the domain URL
 * passed in the intent. onCreate reads the intent extras, wires the adapters and listeners, then
 * starts the load; its callback binds groups and banners, centres the carousel in the middle of a
 * repeated virtual range and arms auto-scrolling. A single Handler message drives auto-scrolling:
 * scrolling in either list cancels it and returning to idle re-arms it, so the carousel advances
 * only after a quiet delay. Banners are scaled and faded by their distance from the snap point
 * while the carousel moves.
 */
package com.evrarel.support.appstore.adapter

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evrarel.support.appstore.R
import com.evrarel.support.appstore.loader.StoreLoader
import com.evrarel.support.appstore.model.AppItem
import com.evrarel.support.appstore.model.StoreConfig
import com.evrarel.support.appstore.util.AppStoreLinks
import com.evrarel.support.appstore.widget.recyclerview.BestLinearLayoutManager
import kotlinx.android.synthetic.main.activity_domo_store.*
import kotlin.math.absoluteValue

open class AppStoreActivity : AppCompatActivity() {

    private var domainUrl = ""
    private var adMode = false
    private val listAdapter: StoreAdapter by lazy { StoreAdapter() }
    private var bannerAdapter: BannerAdapter? = null
    private var bannerLayoutManager: BestLinearLayoutManager? = null
    private val pagerSnapHelper = PagerSnapHelper()
    /**
     * Banners far from the centre shrink towards this factor before the shared 1.03 boost in
     * updateBannerScale.
     */
    private val minScale = 0.9f
    /**
     * Set once in initViews, before any BannerViewHolder exists; it sizes each banner and
     * normalises the scale distance.
     */
    private var itemWidth = 0f
    /**
     * Default in milliseconds, replaced by the config interval after a successful load and used
     * for every later schedule.
     */
    private var autoScrollDelay = 4000L
    /**
     * Stays true from the start of a load until its callback, so refresh taps during a load are
     * ignored.
     */
    private var loadStarted: Boolean = false

    /**
     * Returning true marks each message handled; only the AUTO_SCROLL code advances the carousel.
     */
    private val autoScrollHandler = Handler(Handler.Callback {
        if (it.what == AUTO_SCROLL) {
            scrollToNextBanner()
        }
        true
    })


    companion object {
        // The one code used for sending, removing and matching auto-scroll messages.
        private const val AUTO_SCROLL = 11
    }

    // Hooks for subclasses
    open fun onAppClicked(pkg: String) {}
    /**
     * Called after a list item tap, with that item's install state at the moment of the tap.
     */
    open fun onAppStateChanged(pkg: String, isInstalled: Boolean) {}

    /**
     * initToolbar must run before loadAppList because it is what sets domainUrl.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_domo_store)

        initToolbar()
        initViews()
        loadAppList()
    }

    override fun onResume() {
        // Portrait is forced on each resume; computeItemWidth already ran in onCreate, so it saw
        // whatever orientation was requested then.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        super.onResume()
    }

    override fun onDestroy() {
        // Pending auto-scrolls would keep this screen alive and scroll its dead banner.
        cancelAutoScroll()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_app_store, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_close -> finish()
        }
        // The close item finishes the screen and is still passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val closeItem = menu.findItem(R.id.action_close)
        // The close item is only shown in ad mode, where the navigation icon has no click handler.
        closeItem.isVisible = adMode
        return true
    }

    private fun initToolbar() {
        domainUrl = intent.getStringExtra("extra_domain_url")
        adMode = intent.getBooleanExtra("extra_ad_mode", false)
        setSupportActionBar(toolbar)
        // In ad mode the navigation icon is only a flag, so leaving goes through the close menu
        // item; otherwise tapping navigation finishes.
        if (adMode) {
            toolbar.setNavigationIcon(R.drawable.icon_ad_flag)
        } else {
            toolbar.setNavigationOnClickListener { finish() }
        }
    }

    private fun initViews() {
        // Must precede adapter setup, since banner holders read itemWidth when created.
        itemWidth = computeItemWidth()

        btnRefresh.setOnClickListener {
            loadAppList()
        }

        // An installed app is launched, otherwise its store page opens; the hook is told
        // afterwards either way.
        listAdapter.itemClickListener = {
            if (it.isInstalled) {
                AppStoreLinks.launchApp(this@AppStoreActivity, it.packageName)
            } else {
                AppStoreLinks.openPlayStoreFromIcon(this@AppStoreActivity, it.packageName)
            }
            onAppStateChanged(it.packageName, it.isInstalled)
        }

        // Initialize RecyclerView
        rlvAppList.layoutManager = LinearLayoutManager(this)
        rlvAppList.addItemDecoration(ItemSpacingDecoration())
        rlvAppList.adapter = listAdapter

        rlvAppList.addOnScrollListener(ListScrollListener())

        // Initialize banner carousel
        val headerView = View.inflate(this, R.layout.view_app_store_banner, null)
        // The carousel lives inside the list header, so it scrolls away with the list.
        listAdapter.headerView = headerView
        val rlvBanner = headerView.findViewById<RecyclerView>(R.id.rlvBannerList)!!
        // Horizontal layout manager for the banner
        bannerLayoutManager = BestLinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        rlvBanner.layoutManager = bannerLayoutManager
        // Enable page mode
        pagerSnapHelper.attachToRecyclerView(rlvBanner)
        bannerAdapter = BannerAdapter()
        rlvBanner.adapter = bannerAdapter
        // Set scroll listener
        rlvBanner.addOnScrollListener(BannerScrollListener())
    }

    private fun loadAppList() {
        if (loadStarted) return

        loadStarted = true

        loadingView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE

        // The callback clears the flag so refresh works again and passes a possibly null config
        // on.
        StoreLoader.loadConfig(this, domainUrl) {
            loadStarted = false
            loadingView.visibility = View.GONE
            showAppList(it)
        }
    }

    private fun showAppList(config: StoreConfig?) {
        // On failure only the empty view is shown; any previously bound list keeps its visibility.
        if (config == null) {
            emptyView.visibility = View.VISIBLE
            return
        }

        // Show list view
        rlvAppList.visibility = View.VISIBLE

        autoScrollDelay = config.interval

        // Bind app list
        listAdapter.appGroups = config.groups

        // Bind banner
        bannerAdapter?.apps = config.banners
        val offset = computeCenterOffset()
        // Example: 5 banners give 3000 virtual items and a start at 1500, which maps to banner 0
        // with room to scroll either way; with a 1080 px screen and 853.2 px items the offset is
        // 113 px, centring it.
        val position = config.banners.size * 600 / 2 // Start from the middle
        bannerLayoutManager?.scrollToPositionWithOffset(position, offset.toInt())

        // Armed whatever the list scroll state is; any later scroll cancels it.
        scheduleAutoScrollNow()
    }

    private fun updateBannerScale() {
        if (bannerLayoutManager == null) return

        val start = bannerLayoutManager!!.findFirstVisibleItemPosition()
        val end = bannerLayoutManager!!.findLastVisibleItemPosition()

        for (i in start .. end) {
            val child = bannerLayoutManager?.findViewByPosition(i) ?: continue
            // Items the snap helper gives no distance for are left as they are.
            val distance = pagerSnapHelper.calculateDistanceToFinalSnap(bannerLayoutManager!!, child) ?: continue
            val delta = distance[0].absoluteValue
            // Example: a centred banner (delta 0) gets scale 1.03 and alpha 1; one a full item
            // away gets 0.927 and 0.6. Farther away the scale goes negative and keeps shrinking.
            val scale = 1f - delta / itemWidth
            val scaleValue = (minScale + (1f - minScale) * scale) * 1.03f
            val alphaValue = (0.6f + 0.4f * scale)
            child.scaleX = scaleValue
            child.scaleY = scaleValue
            child.alpha = alphaValue
        }
    }

    /**
     * 79% of the screen width, or of the height when landscape is requested; 1080 px gives 853.2
     * px.
     */
    private fun computeItemWidth(): Float {
        return if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AppStoreLinks.getScreenHeight(this) * 0.79f
        } else {
            AppStoreLinks.getScreenWidth(this) * 0.79f
        }
    }

    /**
     * Half the space left beside one banner, so a banner scrolled to with this offset sits
     * centred.
     */
    private fun computeCenterOffset(): Float {
        return if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            (AppStoreLinks.getScreenHeight(this) - itemWidth) * 0.5f
        } else {
            (AppStoreLinks.getScreenWidth(this) - itemWidth) * 0.5f
        }
    }

    private fun scheduleAutoScrollNow() {
        // Cancelling first keeps at most one pending auto-scroll message.
        cancelAutoScroll()
        autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL, autoScrollDelay)
    }

    private fun cancelAutoScroll() {
        autoScrollHandler.removeMessages(AUTO_SCROLL)
    }

    private fun scrollToNextBanner() {
        val layoutManager = bannerLayoutManager ?: return
        val adapter = bannerAdapter ?: return
        val snapView = pagerSnapHelper.findSnapView(layoutManager) ?: return
        var position = layoutManager.getPosition(snapView)
        // A snap view not bound to an adapter position yields a negative value and stops
        // auto-scrolling.
        if (position < 0) return
        position += 1
        // Near the end of the virtual range it jumps back to the middle without animation and
        // re-arms itself, because this branch queues no further message otherwise. Example: 3000
        // items, next position 2999 jumps to 1500. This offset always uses the screen width.
        if (position >= adapter.itemCount - 1) {
            val offset = (AppStoreLinks.getScreenWidth(this) - itemWidth) * 0.5f
            layoutManager.scrollToPositionWithOffset(adapter.itemCount / 2, offset.toInt())
            scheduleAutoScrollNow()
        } else {
            // No message is queued here; the banner scroll listener re-arms when scrolling returns
            // to idle.
            layoutManager.scrollSmoothlyToPosition(position)
        }
    }

    // RecyclerView bottom spacing
    private inner class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        private val bottomSpacing = resources.getDimensionPixelSize(R.dimen.store_div_height)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val adapter = parent.adapter ?: return
            val position = parent.getChildAdapterPosition(view)
            // Only the last adapter item, the bottom of the list, gets extra bottom spacing.
            if (position == adapter.itemCount - 1) {
                outRect.bottom = bottomSpacing
            }
        }
    }

    // Listen to app list scroll state
    private inner class ListScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Scrolling the outer list also pauses the carousel until the list settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleAutoScrollNow()
            } else {
                cancelAutoScroll()
            }
        }
    }

    // Listen to Banner scroll state
    private inner class BannerScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Scales are recomputed on every scroll step so the effect follows the finger.
            updateBannerScale()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleAutoScrollNow()
            } else {
                cancelAutoScroll()
            }
        }
    }

    // Banner carousel ViewHolder
    private inner class BannerViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val photoView: ImageView = itemView.findViewById(R.id.imvPhoto)
        init {
            // Width comes from itemWidth, so computeItemWidth must have run; height fills the
            // carousel.
            itemView.layoutParams = RecyclerView.LayoutParams(itemWidth.toInt(), MATCH_PARENT)
            photoView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            try {
                if (bannerAdapter == null) return
                // The modulo maps a virtual position to a real banner; any exception here, such as
                // a negative index from an unbound holder, is swallowed and the hook is skipped.
                val app = bannerAdapter!!.apps[adapterPosition % bannerAdapter!!.apps.size]
                if (app.isInstalled) {
                    AppStoreLinks.launchApp(v.context, app.packageName)
                } else {
                    AppStoreLinks.openPlayStoreFromBanner(v.context, app.packageName)
                }
                onAppClicked(app.packageName)
            } catch (e: Exception) {
            }
        }
    }

    // Banner carousel Adapter
    private inner class BannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The setter copies into the adapter's own list and then refreshes every row.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        var apps = ArrayList<AppItem>()
            set(value) {
                field.clear()
                field.addAll(value)
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            // 600 repetitions make the carousel appear endless; zero banners give zero items, so
            // the modulo in binding never sees an empty list.
            return 600 * apps.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_app_store_banner_item, parent, false)
            return BannerViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is BannerViewHolder) return

            val context = holder.itemView.context
            val app = apps[position % apps.size]
            // Glide refuses loads for a destroyed activity, so binding stops there and leaves the
            // image unset.
            if (context is Activity && AppStoreLinks.isActivityDestroyed(context)) return
            Glide.with(context).load(app.pic).into(holder.photoView)
        }
    }

}
