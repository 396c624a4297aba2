// Stand-in for Cloud Firestore's SetOptions (not served by any registry here): merge() is the one
// option the app uses, and the only one the stand-in store knows (fields not written are kept).
package com.google.firebase.firestore;

/**
 * Only merge() here; Firestore's SetOptions also offers mergeFields.
 */
public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
