package com.evrarel.support.appstore

/**
 * The app-wall library's resources as StoreLoader and StoreAdapter read them, named through the
 * library's R (aapt gives it the same ids as the app's R).
 */
object AppStoreResources {

    object StringRes {
        const val open = R.string.open
        const val free = R.string.free
        const val group_apps = R.string.group_apps
        const val group_games = R.string.group_games
        const val language_sys = R.string.language_sys
    }

    object Layout {
        const val view_app_store_header = R.layout.view_app_store_header
        const val view_app_store_footer = R.layout.view_app_store_footer
        const val view_app_store_cell = R.layout.view_app_store_cell
    }

    object Drawable2 {
        const val icon_store_app = R.drawable.icon_store_app
        const val icon_store_game = R.drawable.icon_store_game
        const val icon_store_top1 = R.drawable.icon_store_top1
        const val icon_store_top2 = R.drawable.icon_store_top2
        const val icon_store_top3 = R.drawable.icon_store_top3
        const val btn_store_green_selector = R.drawable.btn_store_green_selector
        const val btn_store_green_stroke_selector = R.drawable.btn_store_green_stroke_selector
        const val btn_store_purple_selector = R.drawable.btn_store_purple_selector
        const val btn_store_purple_stroke_selector = R.drawable.btn_store_purple_stroke_selector
        const val bg_loading_default_icon = R.drawable.bg_loading_default_icon
    }

    object Color2 {
        const val text_store_green = R.color.text_store_green
        const val text_store_purple = R.color.text_store_purple
    }

    object Id {
        const val imvIcon = R.id.imvIcon
        const val txvTitle = R.id.txvTitle
        const val txvName = R.id.txvName
        const val txvNew = R.id.txvNew
        const val txvRate = R.id.txvRate
        const val txvDownloads = R.id.txvDownloads
        const val btnAction = R.id.btnAction
        const val imvTopFlag = R.id.imvTopFlag
    }
}
