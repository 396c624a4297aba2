package com.evrarel.tinyhabit.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.model.event.EventLogIn
import com.evrarel.tinyhabit.model.event.EventLogOut
import com.evrarel.tinyhabit.model.event.EventRefreshUserInfo
import com.evrarel.tinyhabit.ui.activity.AboutActivity
import com.evrarel.tinyhabit.ui.dialog.LoginDialog
import com.evrarel.tinyhabit.util.log
import com.evrarel.tinyhabit.util.logException
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import kotlinx.android.synthetic.main.fragment_more.*

/**
 * 更多 Fragment: sign in (LoginDialog, then Google, sign type 2), sign out, About.
 * It is itself the listener LoginManager tells the result (LoginManager keeps listeners only
 * weakly, and the pager keeps this fragment); a successful result is posted as EventLogIn /
 * EventLogOut, so the card list reloads.
 */
class MoreFragment : CachedViewFragment(), View.OnClickListener, LoginManager.LoginListener, LoginManager.LogoutListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ll_sign_in.setOnClickListener(this)
        ll_sign_out.setOnClickListener(this)
        ll_about.setOnClickListener(this)
        showAccount()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            RxBus.get().unregister(this)
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun onClick(v: View?) {
        val activity = activity ?: return
        when (v?.id) {
            R.id.ll_sign_in -> {
                val dialog = LoginDialog()
                dialog.setListener(object : LoginDialog.LoginListener {
                    override fun onResult(result: Boolean) {
                        // false is the close button: nothing to do.
                        if (result) {
                            LoginManager.signIn(activity, 2, this@MoreFragment)
                        }
                    }
                })
                dialog.show(activity.supportFragmentManager, "Login")
            }
            R.id.ll_sign_out -> LoginManager.signOut(activity, LoginManager.signType, this)
            R.id.ll_about -> startActivity(Intent(activity, AboutActivity::class.java))
        }
    }

    override fun onSignInResult(signType: Int, isOk: Boolean, errMessage: String) {
        if (isOk) {
            RxBus.get().post(EventLogIn(signType))
        } else {
            log("sign in failed: $errMessage")
        }
        showAccount()
    }

    override fun onLogoutResult(signType: Int, isOk: Boolean) {
        if (isOk) {
            RxBus.get().post(EventLogOut(signType))
        }
        showAccount()
    }

    @Subscribe
    fun refreshUserInfo(event: EventRefreshUserInfo) {
        showAccount()
    }

    /**
     * A tourist sees sign in, a signed-in user their name and sign out. Without a view (a result
     * arriving after it is gone) nothing is shown.
     */
    private fun showAccount() {
        view ?: return
        val tourist = LoginManager.isTouristMode()
        ll_sign_in.visibility = if (tourist) View.VISIBLE else View.GONE
        ll_sign_out.visibility = if (tourist) View.GONE else View.VISIBLE
        tv_user_name.text = if (tourist) getString(R.string.more_tourist) else LoginManager.userInfo?.displayName ?: ""
    }
}
