// Stand-in for the Facebook SDK's LoginManager (the Facebook login flow is not served by any
// registry here). logInWithReadPermissions starts the login screen for a result, action
// "com.facebook.login.LOGIN" in the app's package, request code 0xface (64206, as the real SDK);
// no activity here answers it, so whoever plays the user (a test through Robolectric's
// shadowOf(activity).receiveResult) returns the Facebook account as the result Intent's extras:
//   "id" (required), "name", "email", "picture".
// The host passes the result to CallbackManager.onActivityResult: RESULT_CANCELED is onCancel, a
// result without an "id" is onError, otherwise onSuccess with an access token issued here as an
// unsigned JWT, "header.payload." with a base64url JSON payload of "sub" (the id), "name", "email"
// and "picture", which the Firebase Auth stand-in reads.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private Set<String> requestedPermissions = Collections.emptySet();
    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new HashSet<>(permissions);
        Intent intent = new Intent("com.facebook.login.LOGIN")
                .setPackage(activity.getPackageName())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        currentAccessToken = null;
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            return true;
        }
        currentAccessToken = new AccessToken(issueToken(id, data.getStringExtra("name"), data.getStringExtra("email"),
                data.getStringExtra("picture")), null, id);
        callback.onSuccess(new LoginResult(currentAccessToken, requestedPermissions, Collections.<String>emptySet()));
        return true;
    }

    private static String issueToken(String id, String name, String email, String picture) {
        try {
            JSONObject claims = new JSONObject();
            claims.put("iss", "facebook.com");
            claims.put("sub", id);
            claims.put("name", name);
            claims.put("email", email);
            claims.put("picture", picture);
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
