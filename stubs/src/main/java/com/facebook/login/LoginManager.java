// Stand-in for the Facebook SDK's LoginManager (the Facebook login flow is not served by any
// registry here). logInWithReadPermissions starts the login screen for a result, action
// "com.facebook.login.LOGIN" in the app's package, request code 0xface (64206, as the real SDK);
// no activity here answers it, so whoever plays the user (a test through Robolectric's
// shadowOf(activity).receiveResult) returns the Facebook account as the result Intent's extras:
//   "id" (required), "displayName", "email", "photoUrl".
// The host passes the result to CallbackManager.onActivityResult: RESULT_CANCELED is onCancel, a
// result without an "id" is onError, otherwise onSuccess with an access token that is that result
// in Intent URI form (Intent.toUri), which the Firebase Auth stand-in reads the account from.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static final int REQUEST_CODE = 0xface;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onLoginResult(resultCode, data, callback);
            }
        });
    }

    /**
     * The permissions are ignored here; the Facebook SDK requests them from the user during login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN").setPackage(activity.getPackageName()), REQUEST_CODE);
    }

    /**
     * The stand-in keeps no token between logins, so there is nothing to clear.
     */
    public void logOut() {
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String id = data.getStringExtra("id");
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (id == null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(data.toUri(0), id)));
        }
        return true;
    }
}
