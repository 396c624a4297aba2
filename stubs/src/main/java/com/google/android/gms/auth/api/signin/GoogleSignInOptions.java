// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth is not served by any
// registry here): what the app asks the sign-in for. The stand-in's sign-in always gives the
// account's ID token and email (see Auth), so the options hold nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * The server client id is ignored; the real builder records it so that the ID token is
         * issued for that server.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
