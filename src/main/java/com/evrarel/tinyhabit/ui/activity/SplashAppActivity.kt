/*
 * Shows the splash layout for 2000 ms, then opens MainActivity and closes itself with a fade. For
 * a signed-in user it first starts CardRemoteDao listening and may upload local cards, depending
 * on a stored flag. Back presses are swallowed, so the delay always ends in MainActivity.
 */
package com.evrarel.tinyhabit.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.auth2.CardSyncManager
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.remote.CardRemoteDao
import com.evrarel.tinyhabit.util.ActivityUiHelper
import com.evrarel.tinyhabit.util.Preferences

class SplashAppActivity : BaseActivity() {

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Listening and the local card upload only start when a user is signed in.
        if (!LoginManager.isTouristMode()) {
            CardRemoteDao.startListening()
            // The upload runs only when the stored flag is false. An unset flag reads as true and
            // skips it.
            if (!Preferences.getBoolean("KEY_SYN_LOCAL_CARD_TO_CLOUD", true)) {
                CardSyncManager.uploadLocalCards(null, LoginManager.signType)
            }
        }

        // The Runnable starts MainActivity and finishes this activity, which goes through the fade
        // override below.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val intent = Intent(this@SplashAppActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }, 2000)
        ActivityUiHelper.initWindow(this)
        ActivityUiHelper.setFullScreen(this, true)
    }

    override fun finish() {
        super.finish()
        // Set after super.finish() so the switch to the next screen fades instead of using the
        // default animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onBackPressed() {
        // Back presses are ignored while the splash screen is shown
    }
}
