// Stand-in for Firebase Auth's FirebaseUser (not served by any registry here): the signed-in
// user's id and profile, as the sign-in provider's account gave them.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * A plain class with no getIdToken, reload or updateProfile, which the real user offers.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null when the account has no picture.
     */
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /**
     * Only phone sign-in gives a user a number; Google and Facebook accounts have none.
     */
    public String getPhoneNumber() {
        return null;
    }
}
