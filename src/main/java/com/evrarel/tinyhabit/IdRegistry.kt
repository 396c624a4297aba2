package com.evrarel.tinyhabit

/**
 * R's ids and styleables under the names the code reads them by. Every id here must be in the
 * layout of the view that looks it up.
 */
object IdRegistry {

    object ViewIds {
        const val btn_delete = R.id.btn_delete
        const val btn_got_it = R.id.btn_got_it
        const val btn_save = R.id.btn_save
        const val card_content = R.id.card_content
        const val cl_card_punch = R.id.cl_card_punch
        const val et_name = R.id.et_name
        const val fireView = R.id.fireView
        const val iv_card_icon = R.id.iv_card_icon
        const val iv_card_pic = R.id.iv_card_pic
        const val iv_close = R.id.iv_close
        const val iv_finger = R.id.iv_finger
        const val iv_medal = R.id.iv_medal
        const val iv_refresh = R.id.iv_refresh
        const val iv_share_01 = R.id.iv_share_01
        const val iv_share_02 = R.id.iv_share_02
        const val iv_share_03 = R.id.iv_share_03
        const val iv_share_04 = R.id.iv_share_04
        const val ll_color_and_icon = R.id.ll_color_and_icon
        const val ll_login = R.id.ll_login
        const val recyclerView_colors = R.id.recyclerView_colors
        const val recyclerView_icons = R.id.recyclerView_icons
        const val rl_bottom = R.id.rl_bottom
        const val rl_container = R.id.rl_container
        const val rl_head = R.id.rl_head
        const val rl_share_02 = R.id.rl_share_02
        const val rl_share_03 = R.id.rl_share_03
        const val rl_share_04 = R.id.rl_share_04
        const val rv_icon_bg_cover = R.id.rv_icon_bg_cover
        const val rv_icon_bg_primary = R.id.rv_icon_bg_primary
        const val scrollView = R.id.scrollView
        const val swipe_delete = R.id.swipe_delete
        const val toolbar = R.id.toolbar
        const val tv_cancel = R.id.tv_cancel
        const val tv_confirm = R.id.tv_confirm
        const val tv_continuous = R.id.tv_continuous
        const val tv_count = R.id.tv_count
        const val tv_data = R.id.tv_data
        const val tv_day = R.id.tv_day
        const val tv_des = R.id.tv_des
        const val tv_edit = R.id.tv_edit
        const val tv_medal = R.id.tv_medal
        const val tv_medal_des = R.id.tv_medal_des
        const val tv_medal_des_02 = R.id.tv_medal_des_02
        const val tv_name = R.id.tv_name
        const val tv_privacy_policy = R.id.tv_privacy_policy
        const val tv_punch_des = R.id.tv_punch_des
        const val tv_share_tv = R.id.tv_share_tv
        const val tv_title = R.id.tv_title
        const val tv_user_info = R.id.tv_user_info
    }

    /**
     * The attribute sets the custom views read by index (res/values/attrs.xml): RoundLayout
     * clipEnabled (0), isRound (1), radius (2); SwipeDeleteLayout content (0), left (1), menu (2).
     */
    object Styleable {
        val RoundLayout: IntArray = R.styleable.RoundLayout
        val SwipeDeleteLayout: IntArray = R.styleable.SwipeDeleteLayout
    }
}
