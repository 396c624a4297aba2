// Stand-in for Cloud Firestore's FirebaseFirestoreException (not served by any registry here): the
// error a snapshot listener may be given. The in-process store never fails a listener, so it
// always passes null.
package com.google.firebase.firestore;

/**
 * Has no error code or getCode(), unlike Firestore's exception.
 */
public class FirebaseFirestoreException extends Exception {
}
