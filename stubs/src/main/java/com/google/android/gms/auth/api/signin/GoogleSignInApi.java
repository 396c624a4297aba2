// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth is not served by any registry
// here); Auth.GoogleSignInApi is the one implementation. The real revokeAccess returns a
// PendingResult, which the app never reads; here it returns nothing.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The real interface also has signOut and silentSignIn, which are absent here.
 */
public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    void revokeAccess(GoogleApiClient client);
}
