/*
 * Signs a user into Firebase with a Facebook account and reports the outcome to LoginManager with
 * type 3. signIn starts a Facebook login that asks only for public_profile. The host activity must
 * pass its onActivityResult calls to this class, because the Facebook SDK delivers the result
 * through the CallbackManager. The callback registered in init then swaps the Facebook access
 * token for a Firebase credential, and FacebookSignInListener reports how that Firebase sign-in
 * ended.
 */
package com.evrarel.tinyhabit.auth

import android.app.Activity
import android.content.Intent
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.util.Logger
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import java.util.Arrays

/**
 * The activity may be null: init still registers the callback, but signIn then does nothing.
 */
class FacebookLogin(private val activity: Activity?) {

    companion object {
        private val TAG = FacebookLogin::class.java.simpleName
    }

    /**
     * Last step of the chain: a successful Firebase task reports success with an empty message,
     * and a failed task passes on the exception's text.
     */
    private object FacebookSignInListener: OnCompleteListener<AuthResult> {

        override fun onComplete(task: Task<AuthResult>) {
            Logger.d(TAG, "->facebook: signInWithCredential:onComplete:" + task.isSuccessful)
            if (task.isSuccessful) {
                LoginManager.onLoginResult(true, 3, "")
            } else {
                Logger.d(TAG, "->facebook: signInWithCredential" + task.exception)
                LoginManager.onLoginResult(false, 3, task.exception.toString())
            }
        }
    }

    /**
     * Stays null until getCallbackManager first runs, which init already does, so every later call
     * uses the same instance.
     */
    private var callbackManager: CallbackManager? = null

    init {
        // The callback is bound to this object's CallbackManager, so it fires only when results
        // are forwarded through this object's onActivityResult.
        com.facebook.login.LoginManager.getInstance().registerCallback(getCallbackManager(),
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        Logger.d(TAG, "->facebook: signIn onSuccess")
                        // A success without an access token reports nothing to LoginManager.
                        if (loginResult.accessToken != null) {
                            firebaseAuthWithFacebook(loginResult.accessToken)
                        }
                    }

                    override fun onCancel() {
                        Logger.d(TAG, "->facebook: signIn canceled")
                        // Cancel and error both log out of the Facebook SDK before reporting the
                        // failure.
                        com.facebook.login.LoginManager.getInstance().logOut()
                        LoginManager.onLoginResult(false, 3, "Facebook signin canceled")
                    }

                    override fun onError(e: FacebookException) {
                        Logger.d(TAG, "->facebook: signIn error " + e.toString())
                        com.facebook.login.LoginManager.getInstance().logOut()
                        LoginManager.onLoginResult(false, 3, "Facebook sign in error " + e.toString())
                    }
                })
    }

    fun signIn() {
        if (activity == null) return

        // Stores 3 in LoginManager.signType before the Facebook flow starts.
        LoginManager.signType = 3
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"))
    }

    fun signOut() {
        // Signs out of Firebase, then Facebook, and always reports a successful logout.
        FirebaseAuth.getInstance()?.signOut()
        com.facebook.login.LoginManager.getInstance().logOut()
        LoginManager.notifyLogoutResult(3, true)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data)
    }

    private fun getCallbackManager(): CallbackManager {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }

        return callbackManager!!
    }

    private fun firebaseAuthWithFacebook(token: AccessToken) {
        Logger.d(TAG, "->facebook: fireBaseAuthWithFacebook:" + token.userId)

        // Only the token string is passed on; the Firebase result arrives later in
        // FacebookSignInListener.
        val credential = FacebookAuthProvider.getCredential(token.token)
        FirebaseAuth.getInstance()?.signInWithCredential(credential)?.addOnCompleteListener(FacebookSignInListener)
    }
}
