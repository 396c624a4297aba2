/*
 * Signs a user into Firebase with a Google account through GoogleApiClient and reports the outcome
 * to LoginManager with type 2. The constructor builds sign-in options that ask for an ID token for
 * LoginManager.webClientId and the email. It also builds a client that is managed automatically
 * with the activity's lifecycle. signIn connects the client if needed and then starts the sign-in
 * intent under SIGN_IN_REQUEST_CODE. The host must forward onActivityResult, which turns the
 * account's ID token into a Firebase credential for GoogleSignInListener. signOut revokes Google
 * access and reports the logout.
 */
package com.evrarel.tinyhabit.auth

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.util.Logger
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

/**
 * Implements OnConnectionFailedListener because enableAutoManage takes one, and passes this
 * instance.
 */
class GoogleLogin(val activity: FragmentActivity): GoogleApiClient.OnConnectionFailedListener {

    companion object {
        private var TAG = "GoogleLogin"
        /**
         * onActivityResult uses this code to recognise its own sign-in result.
         */
        private var SIGN_IN_REQUEST_CODE = 9001
    }

    /**
     * Reports the Firebase sign-in result: success with an empty message, or failure with the
     * exception's text.
     */
    private object GoogleSignInListener: OnCompleteListener<AuthResult> {
        override fun onComplete(task: Task<AuthResult>) {
            if (task.isSuccessful) {
                Logger.d(TAG, "->google: signInWithCredential:success")
                LoginManager.onLoginResult(true, 2, "")
            } else {
                Logger.d(TAG, "->google: signInWithCredential:failure" + task.exception)
                LoginManager.onLoginResult(false, 2, task.exception.toString())
            }
        }
    }

    private val client : GoogleApiClient

    init {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(LoginManager.webClientId)
                .requestEmail()
                .build()
        // With enableAutoManage, the library connects and disconnects the client along with the
        // activity.
        client = GoogleApiClient.Builder(activity.applicationContext)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build()
    }

    /**
     * Any connection failure is reported as a failed login with a fixed message.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        LogUtils.d(TAG, "->google: onConnectionFailed:$connectionResult")
        LoginManager.onLoginResult(false, 2, "Google Play Services error.")
    }

    fun signIn() {
        LoginManager.signType = 2

        // When the client is not connected, a one-shot callback launches the intent after connect.
        // It removes itself on its first connect or suspension, so a later reconnection does not
        // launch the intent again.
        if (!client.isConnected) {
            client.registerConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnected(bundle: Bundle?) {
                    client.unregisterConnectionCallbacks(this)
                    launchSignInIntent()
                }

                override fun onConnectionSuspended(cause: Int) {
                    client.unregisterConnectionCallbacks(this)
                }
            })
            client.connect()
        } else {
            launchSignInIntent()
        }

    }

    /**
     * Always reports a successful logout, even when the client was not connected and nothing was
     * revoked.
     */
    fun signOut() {
        revokeAndDisconnect()
        LoginManager.notifyLogoutResult(2, true)
    }

    fun revokeAndDisconnect() {
        // Firebase sign-out happens every time. Revoking and disconnecting happen only on a
        // connected client.
        FirebaseAuth.getInstance()?.signOut()
        if (client.isConnected) {
            Auth.GoogleSignInApi.revokeAccess(client)
            client.clearDefaultAccountAndReconnect()
            client.disconnect()
        }
    }

    private fun launchSignInIntent() {
        // Clears the client's default account before the sign-in intent is built.
        client.clearDefaultAccountAndReconnect()
        client.disconnect()
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(client)
        activity.startActivityForResult(signInIntent, SIGN_IN_REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Results with other request codes are ignored, so the host can forward all of them.
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result.isSuccess) {
                val account = result.signInAccount
                // A success without an account reports nothing.
                account?.let {
                    firebaseAuthWithGoogle(it)
                }
            } else {
                LoginManager.onLoginResult(false, 2, result.status.toString())
            }
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.id!!)
        // Only the ID token is used; the access-token argument is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        FirebaseAuth.getInstance()?.signInWithCredential(credential)?.addOnCompleteListener(GoogleSignInListener)
    }
}
