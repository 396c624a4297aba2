/*
 * Shows habit cards in a RecyclerView and handles their tap-to-punch streak logic, swipe-to-edit,
 * a background image prefetch and the first-run guide chain. The outer adapter owns the card list
 * and applies insert, update and remove events to it, while each CardViewHolder binds one card and
 * handles its taps and swipes. Punching a card updates its streak and punch-day list, saves it
 * through CardSyncer and opens a dialog. Dismissing the plain punch dialog calls back into
 * onDismiss, which may show the edit guide or ask for a rating, so the click guide, the punch, the
 * dialog and the edit guide run as one ordered sequence on first launch.
 */
package com.evrarel.tinyhabit.ui.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.config.HabitResources
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.cardsync.CardSyncer
import com.evrarel.tinyhabit.data.ImageCache
import com.evrarel.tinyhabit.data.MedalManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.event.EventEnableSwitchMainPage
import com.evrarel.tinyhabit.model.event.EventRate
import com.evrarel.tinyhabit.model.event.EventRefreshCard
import com.evrarel.tinyhabit.modul.net.ApiClient
import com.evrarel.tinyhabit.ui.SwipeDeleteLayout
import com.evrarel.tinyhabit.ui.activity.CardEditActivity
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.ui.fragment.CardsFragment
import com.evrarel.tinyhabit.ui.dialog.BaseDialogFragment
import com.evrarel.tinyhabit.ui.dialog.PunchDialog
import com.evrarel.tinyhabit.ui.dialog.PunchMedalDialog
import com.evrarel.tinyhabit.ui.dialog.PunchShareDialog
import com.evrarel.tinyhabit.ui.widget.NeoSansCompatTextView
import com.evrarel.tinyhabit.util.DateUtils
import com.evrarel.tinyhabit.util.DimenUtils
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.Logger
import com.evrarel.tinyhabit.util.Preferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.makeramen.roundedimageview.RoundedImageView
import com.velvelix.guidetipview.c
import com.velvelix.guidetipview.d

import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

/**
 * PunchDialog.DismissListener is implemented so that the plain punch dialog can hand control back
 * here (see onDismiss); medal dialogs do not register it.
 */
class HabitCardAdapter(
    private val activity: FragmentActivity,
    private val cardsFragment: CardsFragment,
    datas: MutableList<CardInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PunchDialog.DismissListener {

    /**
     * Set together with firstCardView the first time position 0 is bound; the guide callback
     * punches through this holder.
     */
    private var firstCardViewHolder: CardViewHolder? = null

    /**
     * Kept after recycling, so it may later show another card; the guides and the rate prompt use
     * it as an anchor and as a Handler via postDelayed.
     */
    private var firstCardView: View? = null
    /**
     * Supplied by setLayoutManager; onSwipeOpen walks its attached children, and the edit guide
     * turns scrolling back on through it.
     */
    private var layoutManager: ScrollControlLinearLayoutManager? = null
    val colorPalette: IntArray = HabitResources.cardColors
    val iconResIds: IntArray = HabitResources.cardIcons

    var cards: MutableList<CardInfo> = datas
        private set

    /**
     * Card names that already had a picture request started; an entry is never cleared, even after
     * an error, so each name is fetched at most once for the life of this adapter.
     */
    private val requestedCards = HashMap<String, Boolean>()

    /**
     * Days since first launch before the first rating prompt: 4 days is 4*24*60*60*1000 =
     * 345,600,000 ms.
     */
    private val firstLaunchDays = 4

    /**
     * Days since KEY_FIRST_RATE_TIME before asking again: 9 days is 777,600,000 ms.
     */
    private val firstRateDays = 9

    //pending数达到maxPendingRequests后, 后面的请求都放弃
    private val pendingRequests = AtomicInteger(0)
    /**
     * The check in loadCardImage runs before the increment, so a request still starts at a count
     * of 6 and up to seven can be in flight.
     */
    private val maxPendingRequests = 6

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createCardViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindCardViewHolder(holder as CardViewHolder, position)
    }

    override fun getItemCount() = cards.size

    /**
     * Runs when a plain punch dialog closes. The edit guide or rate prompt can only follow once
     * the click guide has been shown; the edit guide takes priority while it is unseen and the
     * user is in tourist mode.
     */
    override fun onDismiss() {
        if (Preferences.getBoolean("KEY_HAS_SHOW_FRESH_GUIDE", false)) {
            val hasShowEditGuide = Preferences.getBoolean("KEY_HAS_SHOW_FRESH_EDIT_GUIDE", false)
            if (!hasShowEditGuide && LoginManager.isTouristMode()) {
                if (firstCardView != null) {
                    // Posted rather than called directly so the guide is built after the dialog
                    // teardown; the page is checked again at run time because the user may have
                    // switched away.
                    firstCardView?.postDelayed({
                        if (MainActivity.currentPage == 0)
                            showEditGuide(firstCardView!!)
                    }, 0)
                }
            } else if (hasShowEditGuide) {
                // The missing-key default is "now", so with no recorded first launch the
                // difference is about 0 and no prompt is shown.
                if (Preferences.getInt("KEY_RATE_COUNT", 0) == 0
                    && System.currentTimeMillis() - Preferences.getLong("KEY_FIRST_LAUNCH_TIME", System.currentTimeMillis()) > firstLaunchDays * 24 * 60 * 60 * 1000L
                ) {
                    //首次运行大于x天且从来没弹出过rate dialog, 弹出
                    if (firstCardView != null) {
                        firstCardView?.postDelayed({
                            RxBus.get().post(EventRate())
                        }, 500)
                    }
                } else if (System.currentTimeMillis() - Preferences.getLong("KEY_FIRST_RATE_TIME", System.currentTimeMillis()) > firstRateDays * 24 * 60 * 60 * 1000L) {
                    if (firstCardView != null) {
                        firstCardView?.postDelayed({
                            RxBus.get().post(EventRate())
                        }, 500)
                    }
                }
            }
        }
    }

    fun createCardViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cardView = inflater.inflate(R.layout.item_card, parent, false)
        return CardViewHolder(cardView)
    }

    /**
     * Records the first holder bound at position 0 as the guide anchor, then binds the card and
     * starts its picture prefetch.
     */
    fun bindCardViewHolder(holder: CardViewHolder, position: Int) {
        if (position == 0 && firstCardView == null) {
            firstCardView = holder.itemView
            firstCardViewHolder = holder
        }
        holder.bindCardData(cards[position])
        loadCardImage(cards[position])
    }

    /**
     * Prefetches a picture for the card name: looks up cached info, otherwise asks ApiClient once
     * per name, picks a random result, builds a sized URL and loads the bitmap into ImageCache.
     * Nothing is returned; the cache is filled for later readers.
     */
    private fun loadCardImage(cardInfo: CardInfo) {
        // Skips the prefetch entirely once too many requests are pending; the skipped card is not
        // marked in requestedCards, so a later bind can try again.
        if (pendingRequests.get() > maxPendingRequests) return
        var picInfo = ImageCache.getPicInfo(cardInfo.cardName)
        if (picInfo == null) {
            if (requestedCards[cardInfo.cardName] == true)
                return
            pendingRequests.incrementAndGet()
            requestedCards[cardInfo.cardName] = true
            // Both subscribe and observe on the io scheduler, so the callbacks below run off the
            // main thread, and the blocking Glide get() call is allowed there.
            ApiClient.getService().getPic(cardInfo.cardName)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({

                               if (it != null) {
                                   pendingRequests.decrementAndGet()
                                   ImageCache.putPicInfo(cardInfo.cardName, it)
                                   val results = it.results
                                   if (results != null && results.isNotEmpty()) {
                                       // A random pick means repeated prefetches for a name with
                                       // several results can cache different URLs.
                                       val result = results[Random().nextInt(results.size)]
                                       val urls = result.urls
                                       // Appends query parameters to the raw URL asking for a JPEG
                                       // at quality 80, width 600.
                                       val url = "${urls.raw}&q=80&fm=jpg&crop=entropy&cs=tinysrgb&w=600&fit=max"
                                       ImageCache.putPicUrl(cardInfo.cardName, url)
                                       // Skips the download when the bitmap for this exact URL is
                                       // already cached.
                                       if (!TextUtils.isEmpty(url) && ImageCache.getBitmap(url) == null) {
                                           val bitmap =
                                               Glide.with(activity).asBitmap()
                                                   .load(url).submit().get()
                                           if (bitmap != null) {
                                               ImageCache.putBitmap(url, bitmap)
                                           }
                                       }
                                   }
                               }
                           },
                           {
                               // On error the pending count is released and the error logged;
                               // requestedCards keeps the name marked, so there is no retry.
                               pendingRequests.decrementAndGet()
                               Logger.logError(it)
                           }
                )
        }
    }

    /**
     * Replaces the whole list and redraws every row; the fine-grained notifications used elsewhere
     * do not apply here.
     */
    fun setCards(cards: MutableList<CardInfo>) {
        this.cards = cards
        notifyDataSetChanged()
    }

    fun setLayoutManager(layoutManager: ScrollControlLinearLayoutManager) {
        this.layoutManager = layoutManager
    }

    /**
     * Shows the click guide once, only for tourist users who agreed to the privacy terms, while
     * the main activity is in the foreground on page 0 and a first card has been bound. Posting
     * with delay 0 defers the checks until the current main-thread work finishes.
     */
    fun scheduleGuide() {
        if (!LoginManager.isTouristMode()) {
            return
        }
        val mHandler = Handler(Looper.getMainLooper())
        mHandler.postDelayed(
            {
                    if (!MainActivity.isForeground) {
                        return@postDelayed
                    } else if (!Preferences.getBoolean("KEY_HAS_SHOW_FRESH_GUIDE", false)) {
                        if (Preferences.getBoolean("KEY_AGREE_PRIVACY")) {
                            val view = firstCardView
                            if (view != null) {
                                if (!MainActivity.isForeground) {
                                    return@postDelayed
                                }
                                if (MainActivity.currentPage == 0) {
                                    showClickGuide(view)
                                }
                            }
                        }
                    }
            }, 0
        )
    }

    /**
     * Builds the click guide around the first card's swipe layout, with the finger hint inflated
     * from guide_item_click.
     */
    private fun showClickGuide(view: View) {
        val inflater = LayoutInflater.from(activity)
        val clickItem = inflater.inflate(R.layout.guide_item_click, null, false)
        val guide = c(activity, view.findViewById(R.id.swipe_delete))
            .a(d.DISMISS_IN_HIGH_LIGHT_AREA)
            .a(DimenUtils.toPx(10), clickItem)
            .a(true)
            .d(false)
            .a(DimenUtils.toPx(0))
            .c(DimenUtils.toPx(4))
            .c(false)
            .b(180)
            .e(false)
            .a(
                object : com.velvelix.guidetipview.a_2 {
                    // Sets KEY_HAS_SHOW_FRESH_GUIDE before calling punchCard because punchCard
                    // returns at once while that flag is false; this punch then opens the dialog
                    // whose dismissal leads to the edit guide.
                    override fun a(guideViewDismissType: d) {
                        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_GUIDE", true)
                        RxBus.get().post(EventEnableSwitchMainPage())
                            firstCardViewHolder?.punchCard()
                    }
                }
            )
            .b(false)
            .a()
        // Building happens regardless, but the guide is only started if the activity is still in
        // the foreground and page 0 is showing when the post runs.
        if (MainActivity.isForeground) {
            view.postDelayed(
                {
                    if (MainActivity.currentPage == 0) {
                        guide.a()
                    }
                }, 0
            )
        }
        // The finger drawable is set here and then cast to Animatable to start it; the cast fails
        // if guide_click is not animatable.
        val ivFinger = clickItem.findViewById<ImageView>(R.id.iv_finger)
        ivFinger.setImageResource(R.drawable.guide_click)
        (clickItem.findViewById<ImageView>(R.id.iv_finger).drawable as Animatable).start()
    }

    /**
     * Shows the edit guide anchored on the first card, opens that card's swipe layout to reveal
     * the edit action, and marks the guide as shown right away so it appears only once.
     */
    private fun showEditGuide(view: View) {
        val inflater = LayoutInflater.from(activity)
        val layout = inflater.inflate(R.layout.guide_card_edit, null, false)
        val guide = c(activity, view)
            .a(d.AUTO_DISMISS)
            .a(DimenUtils.toPx(90), layout)
            .a(false)
            .a(DimenUtils.toPx(0))
            .c(DimenUtils.toPx(4))
            .d(false)
            .c(false)
            .b(180)
            .e(false)
            .a(object : com.velvelix.guidetipview.a_2 {
                override fun a(guideViewDismissType: d) {
                    // Once the guide callback fires, page scrolling and page switching are turned
                    // back on, and the card that was opened for the guide is closed again.
                    layoutManager?.scrollEnabled = true
                    RxBus.get().post(EventEnableSwitchMainPage())
                    view.findViewById<SwipeDeleteLayout>(R.id.swipe_delete).setOpen(false,false)
                }

            })
            .b(false)
            .a()
        guide.a(0L)
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_EDIT_GUIDE", true)
        firstCardView?.findViewById<SwipeDeleteLayout>(R.id.swipe_delete)?.setOpen(true)
        // The "got it" button calls the guide with null.
        layout.findViewById<AppCompatTextView>(R.id.btn_got_it).setOnClickListener { guide.a(null) }
    }

    /**
     * Applies a card change event under the adapter lock: type 0 updates the card if its uuid is
     * present and otherwise inserts it, type 1 updates (which also inserts when missing), and type
     * 2 removes it. Other types change nothing but still refresh the empty view. A null card is
     * ignored.
     */
    fun onCardRefreshed(event: EventRefreshCard) {
        synchronized(this) {
            val cardInfo = event.cardInfo
            if (cardInfo != null) {
                when (event.type) {
                    0 -> {
                        var alreadyHas = false
                        for (item in cards) {
                            if (item.uuid == event.cardInfo.uuid) {
                                alreadyHas = true
                                break
                            }
                        }
                        if (alreadyHas)
                            updateCard(cardInfo)
                        else insertCard(cardInfo)
                    }
                    1 -> {
                        updateCard(cardInfo)
                    }
                    2 -> {
                        var index = -1

                        // The last match wins if the list holds duplicate uuids; the scan does not
                        // stop early.
                        cards.forEachIndexed { i, item ->
                            if (cardInfo.uuid == item.uuid) {
                                index = i
                            }
                        }
                        if (index != -1) {
                            cards.removeAt(index)
                            notifyItemRemoved(index)
                        }
                    }
                }
                // Runs after every handled event, so removing the last card shows the empty view
                // and adding one hides it.
                cardsFragment.showEmptyView(cards.size <= 0)
            }
        }
    }

    /**
     * Replaces the card with the same uuid and redraws only that row; with no match it falls back
     * to insertCard.
     */
    private fun updateCard(info: CardInfo) {
        var index = -1

        cards.forEachIndexed { i, item ->
            if (info.uuid == item.uuid) {
                index = i
            }
        }

        if (index == -1) {
            insertCard(info)
        } else {
            cards[index] = info
            notifyItemChanged(index)
        }
    }

    /**
     * Appends and re-sorts by createTime, then reports the card's position in the sorted list, for
     * example a card older than both existing cards lands at index 0. The sort builds a new list,
     * so cards no longer refers to the list passed in through the constructor or setCards.
     */
    private fun insertCard(info: CardInfo) {
        cards.add(info)
        cards = cards.sortedWith(compareBy { it.createTime }).toMutableList()
        val index = cards.indexOf(info)
        notifyItemInserted(index)
    }

    /**
     * Binds one card and reacts to taps on the card body, the edit button and swipe-open changes;
     * its card field is what punchCard and the edit screen work on.
     */
    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
                                                 View.OnClickListener, View.OnLongClickListener,
                                                 SwipeDeleteLayout.OnSwipeOpenListener {
        private var card: CardInfo? = null

        init {
            itemView.findViewById<ConstraintLayout>(R.id.rl_container)
                .setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(R.id.tv_edit).setOnClickListener(this)
            itemView.findViewById<SwipeDeleteLayout>(R.id.swipe_delete)
                .setOnSwipeOpenListener(this)
        }

        override fun onSwipeOpen(open: Boolean) {
            if (open) {

                EventTracker.track(this, "habit_left_slide")
                // close every other opened card
                layoutManager?.let { mgr ->
                    for (i in 0 until mgr.childCount) {
                        val v = mgr.getChildAt(i)
                        if (v != null) {
                            if (v != itemView) {
                                v.findViewById<SwipeDeleteLayout>(R.id.swipe_delete)
                                    ?.setOpen(false, true)
                            }
                        }
                    }
                }
            }
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.rl_container -> {
                    // A scrollX below 10 px counts as closed, so a tap while the row is swiped
                    // open does not punch.
                    val s =
                        itemView.findViewById<SwipeDeleteLayout>(R.id.swipe_delete)?.scrollX ?: 0
                    if (s < 10)
                        if (itemView.findViewById<SwipeDeleteLayout>(R.id.swipe_delete).clickEnabled)
                            punchCard()
                }
                R.id.tv_edit -> {
                    EventTracker.track(this, "habit_left_slide_edit")

                    // Closes the row before leaving for the editor, passing the bound card as the
                    // KEY_CARD_EDIT extra.
                    itemView.findViewById<SwipeDeleteLayout>(R.id.swipe_delete).setOpen(false, true)
                    val intent = Intent(activity, CardEditActivity::class.java)
                    intent.putExtra(
                        "KEY_CARD_EDIT",
                        card
                    )
                    activity.startActivity(intent)
                }
            }
        }

        /**
         * Punches the bound card for today. A second tap on the same day only opens the share
         * dialog. Otherwise the streak grows by one if the last punch was yesterday or the count
         * is 0, and is reset to 1 after a gap. Example: last punch yesterday with count 6 gives 7
         * and a level-1 medal dialog; last punch three days ago with count 6 gives 1.
         */
        fun punchCard() {
            // Blocked until the first-run click guide is done; the guide sets this flag and then
            // calls back in.
            if (!Preferences.getBoolean("KEY_HAS_SHOW_FRESH_GUIDE", false)) {
                return
            }

            val currentCard = card ?: return
            EventTracker.track(currentCard, "habit_click")
            val today = DateUtils.getToday()
            if (today == currentCard.lastPunchDate) {
                val dialog = PunchShareDialog.newInstance(currentCard.cardName, currentCard.continueCount)
                dialog.show(activity.supportFragmentManager, "")
            } else {
                if (currentCard.lastPunchDate == DateUtils.getYesterday() || currentCard.continueCount == 0) {
                    currentCard.continueCount = currentCard.continueCount + 1
                } else {
                    currentCard.continueCount = 1
                }
                currentCard.lastPunchDate = today

                val type = object : TypeToken<java.util.ArrayList<String>>() {}.type
                val gson = Gson()
                // The punch days are stored as a JSON array of date strings; a null or empty value
                // yields a new list, and totalCount becomes the list size after today is added.
                val punchDays: ArrayList<String> = gson.fromJson(currentCard.punchDayList, type) ?: ArrayList()
                punchDays.add(today)
                currentCard.totalCount = punchDays.size
                currentCard.punchDayList = gson.toJson(punchDays)
                currentCard.updateTime = System.currentTimeMillis()

                // Updates the on-screen count directly because the adapter is not notified of this
                // change.
                itemView.findViewById<AppCompatTextView>(R.id.tv_count).text =
                    currentCard.continueCount.toString()
                // Saves through CardSyncer, then records a medal for the new streak and refreshes
                // the picture prefetch.
                CardSyncer.saveCard(currentCard, null)
                MedalManager.addMedal(currentCard, currentCard.continueCount)
                loadCardImage(currentCard)

                val continueCount = currentCard.continueCount
                // Streaks of 7, 14, 30 and 90 open a medal dialog with levels 1 to 4; every other
                // count opens the plain dialog, the only one wired to onDismiss.
                val dialog: BaseDialogFragment = when (continueCount) {
                    7 -> PunchMedalDialog.newInstance(currentCard.cardName, continueCount, 1)
                    14 -> PunchMedalDialog.newInstance(currentCard.cardName, continueCount, 2)
                    30 -> PunchMedalDialog.newInstance(currentCard.cardName, continueCount, 3)
                    90 -> PunchMedalDialog.newInstance(currentCard.cardName, continueCount, 4)
                    else -> PunchDialog.newInstance(currentCard.cardName, continueCount).setDismissListener(this@HabitCardAdapter)
                }
                dialog.show(activity.supportFragmentManager, "")

            }

        }

        override fun onLongClick(v: View?): Boolean {
            val isclick =
                (itemView.findViewById<SwipeDeleteLayout>(R.id.swipe_delete)?.scrollX
                    ?: 0) < 10
            if (isclick) {
                itemView.findViewById<SwipeDeleteLayout>(R.id.swipe_delete).clickEnabled
            }
            return true
        }

        @SuppressLint("SetTextI18n")
        fun bindCardData(cardInfo: CardInfo) {
            card = cardInfo
            itemView.findViewById<SwipeDeleteLayout>(R.id.swipe_delete).setOpen(false)
            itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = cardInfo.cardName
            val lastPunchDate = cardInfo.lastPunchDate
            val isPastDay = lastPunchDate != DateUtils.getToday()

            if (isPastDay && lastPunchDate != DateUtils.getYesterday()) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_count).text = "0"
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_count).text =
                    cardInfo.continueCount.toString()
            }

            var cardColorIndex = cardInfo.cardColorIndex
            var cardIconIndex = cardInfo.cardIconIndex
            // Out-of-range indexes fall back to 0, for example index 12 with a 10-color palette
            // uses color 0.
            cardColorIndex = if (cardColorIndex < 0 || cardColorIndex > colorPalette.size - 1) 0 else cardColorIndex
            cardIconIndex = if (cardIconIndex < 0 || cardIconIndex > iconResIds.size - 1) 0 else cardIconIndex

            val bgColor = EventTracker.getColor(colorPalette[cardColorIndex])
            val iconRes = iconResIds[cardIconIndex]
            val whiteColor = EventTracker.getColor(R.color.bg_white_std)

            itemView.findViewById<ImageView>(R.id.iv_card_icon).setImageResource(iconRes)
            itemView.findViewById<RoundedImageView>(R.id.rv_icon_bg_cover)
                .setImageDrawable(ColorDrawable(Color.parseColor("#66FFFFFF")))
            itemView.findViewById<RoundedImageView>(R.id.rv_icon_bg_primary)
                .setImageDrawable(ColorDrawable(bgColor))
            // Cards not yet punched today get a white background with dark text; cards punched
            // today are filled with their color and get white text.
            if (isPastDay) {
                itemView.findViewById<ConstraintLayout>(R.id.card_content)
                    .setBackgroundColor(whiteColor)
                itemView.findViewById<AppCompatTextView>(R.id.tv_name)
                    .setTextColor(EventTracker.getColor(R.color.text_black_dark))
                itemView.findViewById<AppCompatTextView>(R.id.tv_count)
                    .setTextColor(EventTracker.getColor(R.color.text_black_dark))
                itemView.findViewById<NeoSansCompatTextView>(R.id.tv_day)
                    .setTextColor(EventTracker.getColor(R.color.text_black_dark))
                itemView.findViewById<AppCompatTextView>(R.id.tv_continuous)
                    .setTextColor(EventTracker.getColor(R.color.text_black_light))
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.card_content)
                    .setBackgroundColor(bgColor)
                itemView.findViewById<AppCompatTextView>(R.id.tv_name)
                    .setTextColor(EventTracker.getColor(R.color.text_white_std))
                itemView.findViewById<AppCompatTextView>(R.id.tv_count)
                    .setTextColor(EventTracker.getColor(R.color.text_white_std))
                itemView.findViewById<NeoSansCompatTextView>(R.id.tv_day)
                    .setTextColor(EventTracker.getColor(R.color.text_white_std))
                itemView.findViewById<AppCompatTextView>(R.id.tv_continuous)
                    .setTextColor(EventTracker.getColor(R.color.text_white_light))
            }
        }

    }

}
