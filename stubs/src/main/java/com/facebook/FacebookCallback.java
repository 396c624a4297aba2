// Stand-in for the Facebook SDK's FacebookCallback (the Facebook login flow is not served by any
// registry here): the outcome of a login (see login.LoginManager).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
