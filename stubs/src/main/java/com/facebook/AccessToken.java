// Stand-in for the Facebook SDK's AccessToken (the Facebook login flow is not served by any
// registry here): the token a login gives (see login.LoginManager). The real constructor also
// takes the application id, permissions, a source and dates, which the app never reads.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String accessToken, String userId) {
        this.token = accessToken;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
