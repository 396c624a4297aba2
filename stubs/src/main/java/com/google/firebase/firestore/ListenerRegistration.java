// Stand-in for Cloud Firestore's ListenerRegistration (not served by any registry here): remove()
// stops the snapshots of one listener (see FirebaseFirestore).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
