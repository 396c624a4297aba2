/*
 * Starts SplashAppActivity and finishes at once, so this activity does not stay on the back stack.
 */
package com.evrarel.tinyhabit.ui.activity

import android.content.Intent
import android.os.Bundle

class LauncherActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startActivity(Intent(this, SplashAppActivity::class.java))
        finish()
    }
}
