// Stand-in for Cloud Firestore's DocumentReference (not served by any registry here): a document
// of the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    final String collectionPath;
    final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public CollectionReference collection(String collectionPath) {
        return firestore.collection(this.collectionPath + "/" + id + "/" + collectionPath);
    }

    /**
     * Writes the fields of data (a Map) into the document, creating it when it does not exist.
     */
    public Task<Void> set(Object data, SetOptions options) {
        // The options are ignored and data is always merged; a non-Map object, which the real SDK
        // would map from its getters, fails the cast in toFields.
        return firestore.commit(Collections.singletonList(
                new FirebaseFirestore.Write(collectionPath, id, FirebaseFirestore.toFields(data))));
    }

    public Task<Void> delete() {
        return firestore.commit(Collections.singletonList(new FirebaseFirestore.Write(collectionPath, id, null)));
    }

    /**
     * The document now; a missing document gives a snapshot whose exists() is false.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(FirebaseFirestore.snapshot(firestore.read(collectionPath, id)));
    }

    /**
     * Called on the main looper with the document now (existing or not), then after each write
     * that changes it.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(collectionPath, id, listener);
    }
}
