package com.evrarel.tinyhabit.ui.activity

import android.view.MenuItem
import android.view.View
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * The app's screens: RxAppCompatActivity (Rx calls can be bound to the screen's lifecycle), with
 * the toolbar's up arrow working as back.
 */
open class BaseActivity : RxAppCompatActivity() {

    /**
     * The view with this id in the content, or null. Subclasses may cache the lookups.
     */
    open fun findCachedViewById(id: Int): View? {
        return findViewById(id)
    }

    /**
     * The up arrow (android.R.id.home) goes back through onBackPressed, so a screen that asks
     * before leaving asks here too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
