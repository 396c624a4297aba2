/*
 * Lets the user create a new habit card or edit an existing one by choosing a name, a background
 * color and an icon. The card arrives as the parcelable extra "KEY_CARD_EDIT", and when it is
 * absent the screen runs in create mode with the delete button hidden. Color and icon selections
 * arrive as EventSelectColorOrIcon over RxBus; they update colorIndex, iconIndex and the preview.
 * Saving, deleting or confirming on back writes through CardSyncer and posts EventRefreshCard with
 * 0 for create, 1 for update and 2 for delete, then finishes the activity.
 */
package com.evrarel.tinyhabit.ui.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ToastUtils
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.config.HabitResources
import com.evrarel.tinyhabit.db.repository.CardInfoRepository
import com.evrarel.tinyhabit.cardsync.CardSyncer
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.event.EventRefreshCard
import com.evrarel.tinyhabit.model.event.EventSelectColorOrIcon
import com.evrarel.tinyhabit.ui.adapter.ColorAdapter
import com.evrarel.tinyhabit.ui.adapter.IconAdapter
import com.evrarel.tinyhabit.ui.dialog.ConfirmDialog
import com.evrarel.tinyhabit.ui.widget.NeoSansCompatTextView
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.util.DimenUtils
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.Logger
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.makeramen.roundedimageview.RoundedImageView

class CardEditActivity: BaseActivity(), TextWatcher, View.OnClickListener {

    /**
     * Positions into colorResIds and iconResIds. They start at 0 for a new card, are loaded from
     * cardInfo when editing, and change only through onSelectColorOrIcon.
     */
    private var colorIndex = 0
    private var iconIndex = 0
    /**
     * Resource id arrays looked up by colorIndex and iconIndex; a saved card stores the indices,
     * not the resource ids.
     */
    private val colorResIds = HabitResources.cardColors
    private val iconResIds = HabitResources.cardIcons

    /**
     * Null means create mode. On save it is replaced by a new CardInfo; when editing, it is the
     * same object whose fields are overwritten before saving.
     */
    var cardInfo: CardInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_edit)

        cardInfo = intent.getParcelableExtra("KEY_CARD_EDIT")

        setupViews()

        // Registered after setupViews, so selection events are handled only once the views exist;
        // onDestroy unregisters it.
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A failing unregister is only logged, so destruction carries on.
        try {
            RxBus.get().unregister(this)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    private fun setupViews() {
        // The keyboard starts hidden even though the name field gets focus at the end of this
        // method.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        findViewById<NeoSansCompatTextView>(R.id.btn_delete).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.btn_save).setOnClickListener(this)
        // Deleting applies only to an existing card.
        findViewById<NeoSansCompatTextView>(R.id.btn_delete).visibility = if(cardInfo == null) View.GONE else View.VISIBLE

        val context = this
        findViewById<RoundedImageView>(R.id.rv_icon_bg_cover).setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.card_color_cover)))

        // Any failure here, such as an index outside the resource arrays, is logged and the
        // preview keeps its layout defaults.
        try {
            val cardInfo = this.cardInfo
            if (cardInfo != null) {
                colorIndex = cardInfo.cardColorIndex
                iconIndex = cardInfo.cardIconIndex

                findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.title_card_edit)
                findViewById<AppCompatEditText>(R.id.et_name).setText(cardInfo.cardName)
                // Puts the cursor after the existing name.
                findViewById<AppCompatEditText>(R.id.et_name).setSelection(cardInfo.cardName.length)
            } else {
                findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.title_card_create)
            }
            findViewById<RoundedImageView>(R.id.rv_icon_bg_primary).setImageDrawable(ColorDrawable(ContextCompat.getColor(this, colorResIds[colorIndex])))
            findViewById<ImageView>(R.id.iv_card_icon).setImageResource(iconResIds[iconIndex])
        } catch (e: Exception) {
            Logger.logException(e)
        }

        findViewById<AppCompatEditText>(R.id.et_name).addTextChangedListener(this)

        findViewById<RecyclerView>(R.id.recyclerView_icons).layoutManager = GridLayoutManager(context, 5)
        findViewById<RecyclerView>(R.id.recyclerView_icons).addItemDecoration(GridSpacingDecoration())
        findViewById<RecyclerView>(R.id.recyclerView_colors).layoutManager = GridLayoutManager(context, 5)
        findViewById<RecyclerView>(R.id.recyclerView_colors).addItemDecoration(GridSpacingDecoration())

        // The adapter needs the grid's measured width, which is 0 before the first layout pass. So
        // it is created on the first global layout, and the listener removes itself so it runs
        // only once.
        findViewById<RecyclerView>(R.id.recyclerView_icons).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<RecyclerView>(R.id.recyclerView_icons).adapter = IconAdapter(this@CardEditActivity, findViewById<RecyclerView>(R.id.recyclerView_icons).width, iconIndex)
                findViewById<RecyclerView>(R.id.recyclerView_icons).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // Same one-shot pattern for the color grid, which then starts the bottom-height adjustment
        // once its adapter is set.
        findViewById<RecyclerView>(R.id.recyclerView_colors).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<RecyclerView>(R.id.recyclerView_colors).adapter = ColorAdapter(this@CardEditActivity, findViewById<RecyclerView>(R.id.recyclerView_colors).width, colorIndex)
                // Registers another one-shot listener, so the measuring happens after the color
                // items have been laid out.
                adjustBottomHeight()
                findViewById<RecyclerView>(R.id.recyclerView_colors).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        findViewById<AppCompatEditText>(R.id.et_name).requestFocus()
    }

    /** 底部区域撑满滚动视图剩余的高度 */
    fun adjustBottomHeight() {
        // Runs on the next layout pass of the color grid and then removes itself, so it runs only
        // once.
        findViewById<RecyclerView>(R.id.recyclerView_colors).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val scrollViewHeight = findViewById<NestedScrollView>(R.id.scrollView).height
                val headHeight = findViewById<RelativeLayout>(R.id.rl_head).height
                val colorsHeightAndMargin = findViewById<LinearLayout>(R.id.ll_color_and_icon).height + DimenUtils.dp2px(24)
                // Space left below the head and the color/icon block. For example, a 1800px scroll
                // view, a 600px head and a 700px block plus 24dp (72px at 3x density) give 1800 -
                // 600 - 772 = 428px.
                val bottomHeightSurplus = (scrollViewHeight - headHeight) - colorsHeightAndMargin
                // Only grows rl_bottom: with 428px of surplus and a 300px bottom area, the height
                // becomes 428px, while a taller bottom area is left alone.
                if (bottomHeightSurplus > findViewById<RelativeLayout>(R.id.rl_bottom).height) {
                    val bottomLayoutParams = findViewById<RelativeLayout>(R.id.rl_bottom).layoutParams
                    bottomLayoutParams.height = bottomHeightSurplus
                    findViewById<RelativeLayout>(R.id.rl_bottom).layoutParams = bottomLayoutParams
                }
                findViewById<RecyclerView>(R.id.recyclerView_colors).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    @Subscribe
    fun onSelectColorOrIcon(event: EventSelectColorOrIcon) {
        // Type 0 selects a color, and any other type is treated as an icon. The event carries both
        // the index to store and the resource to show.
        if (event.type == 0) {
            colorIndex = event.index
            findViewById<RoundedImageView>(R.id.rv_icon_bg_primary).setImageDrawable(ColorDrawable(ContextCompat.getColor(this, event.colorOrIconResValue)))
        } else {
            iconIndex = event.index
            findViewById<ImageView>(R.id.iv_card_icon).setImageResource(event.colorOrIconResValue)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_delete -> {
                EventTracker.track(this, "edit_habit_delete")
                // The first button cancels and the second deletes. For an existing card, delete
                // removes it through CardSyncer, notifies listeners with refresh type 2 and closes
                // the screen.
                ConfirmDialog.newInstance(getString(R.string.warn_delete), getString(R.string.cancel), getString(R.string.delete))
                        .setListener(object: ConfirmDialog.ConfirmListener {
                            override fun onResult(isFirstButton: Boolean) {
                                if (isFirstButton) {
                                    EventTracker.track(this, "delete_confirm_stick")
                                } else {
                                    EventTracker.track(this, "delete_confirm_delete")
                                    cardInfo?.let {
                                        CardSyncer.deleteCard(it, null)
                                        RxBus.get().post(EventRefreshCard(2, cardInfo))
                                    }

                                    finish()
                                }
                            }
                        })
                        .show(supportFragmentManager, "")
            }
            R.id.btn_save -> {
                // The selected icon index is sent as the event's "number" value.
                EventTracker.track(this, "add_habit_save", "number", iconIndex)
                val cardName = findViewById<AppCompatEditText>(R.id.et_name).text.toString().trim()
                // checkName returns true when the name is blank or already used; it then shows a
                // toast and the screen stays open.
                if (checkName(cardName)) return

                val now = System.currentTimeMillis()

                // Create mode: the new card gets a fresh uuid, the current user id, equal create
                // and update times, and zero or empty values for the remaining fields. The refresh
                // event uses type 0.
                if(cardInfo == null) {
                    cardInfo = CardInfo(EventTracker.generateUuid()
                            , LoginManager.userId
                            , now
                            , now
                            , cardName
                            , colorIndex
                            , iconIndex
                            , 0
                            , 0
                            , ""
                            , ""
                            , false)

                    RxBus.get().post(EventRefreshCard(0, cardInfo))
                }else{
                    // Edit mode changes the card that was passed in and bumps only updateTime; the
                    // refresh event uses type 1.
                    cardInfo?.let {
                        it.cardName = cardName
                        it.cardColorIndex = colorIndex
                        it.cardIconIndex = iconIndex
                        it.updateTime = now
                    }
                    RxBus.get().post(EventRefreshCard(1, cardInfo))
                }

                // cardInfo is non-null here because both branches leave it set.
                CardSyncer.saveCard(cardInfo!!, null)

                finish()
            }
        }
    }

    /** 检查名字是否可用
     * @return true 为空或已存在，false 可用*/
    private fun checkName(cardName: String): Boolean {
        // Names made only of spaces also count as empty, because every caller trims the text
        // first.
        if (TextUtils.isEmpty(cardName)) {
            ToastUtils.showShort(getString(R.string.toast_card_name_empty))
            return true
        }
        var exists = false
        CardInfoRepository.loadCurrentUserCards()?.forEach {
            // A clash counts only against other cards: the card being edited, matched by uuid, may
            // keep its own name.
            if (cardName == it.cardName && (it.uuid != this@CardEditActivity.cardInfo?.uuid ?: "")) {
                ToastUtils.showShort(getString(R.string.toast_card_already_have))
                exists = true
            }
        }
        return exists
    }

    override fun onBackPressed() {
        // 新创建习惯，此时名字为空
        if (cardInfo == null) {
            // Create mode with a blank name has nothing to save, so back leaves without asking.
            val cardName = findViewById<AppCompatEditText>(R.id.et_name).text.toString().trim()
            if (TextUtils.isEmpty(cardName)) {
                super.onBackPressed()
                return
            }
        }

        //如果没有做任何修改
        if (cardInfo?.cardName == findViewById<AppCompatEditText>(R.id.et_name).text.toString().trim() &&
                (cardInfo?.cardColorIndex == colorIndex && cardInfo?.cardIconIndex == iconIndex)) {
            super.onBackPressed()
            return
        }

        // Reached when something differs. In create mode, comparing the name against a null
        // cardInfo never matches, so any non-blank new name leads to this dialog. The name is
        // captured now, before the dialog shows.
        val name = findViewById<AppCompatEditText>(R.id.et_name).text.toString().trim()
        ConfirmDialog.newInstance(getString(R.string.tip_save_edit), getString(R.string.save), getString(R.string.discard))
                .setListener(object: ConfirmDialog.ConfirmListener {
                    override fun onResult(isFirstButton: Boolean) {
                        if (isFirstButton) {
                            // A blank or duplicate name closes the dialog but leaves the activity
                            // open, with nothing saved.
                            if (checkName(name)) return

                            val now = System.currentTimeMillis()
                            // Same create-or-update steps as btn_save, using the name captured
                            // before the dialog.
                            if(cardInfo == null) {
                                cardInfo = CardInfo(EventTracker.generateUuid()
                                        , LoginManager.userId
                                        , now
                                        , now
                                        , name
                                        , colorIndex
                                        , iconIndex
                                        , 0
                                        , 0
                                        , ""
                                        , ""
                                        , false)

                                RxBus.get().post(EventRefreshCard(0, cardInfo))
                            }else{
                                cardInfo?.let {
                                    it.cardName = name
                                    it.cardColorIndex = colorIndex
                                    it.cardIconIndex = iconIndex
                                    it.updateTime = now
                                }
                                RxBus.get().post(EventRefreshCard(1, cardInfo))
                            }

                            CardSyncer.saveCard(cardInfo!!, null)
                            finish()
                            EventTracker.track(this, "save_confirm_save")
                        } else {
                            EventTracker.track(this, "save_confirm_cancel")
                            // Discard closes without writing anything; the chosen colorIndex and
                            // iconIndex were never copied into cardInfo.
                            finish()
                        }
                    }
                })
                .show(supportFragmentManager, "")
        // Tracked when the dialog is shown, whatever is chosen later.
        EventTracker.track(this, "save_confirm_pv")
    }

    inner class GridSpacingDecoration: RecyclerView.ItemDecoration()

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
