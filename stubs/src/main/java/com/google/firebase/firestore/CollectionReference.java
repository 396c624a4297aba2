// Stand-in for Cloud Firestore's CollectionReference (not served by any registry here): a
// collection of the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Not a Query here: there is no add, whereEqualTo or orderBy, which the real collection reference
 * offers or inherits.
 */
public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /**
     * All documents of the collection, in id order; every one is an ADDED change.
     */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (Map<String, Object> fields : firestore.readAll(path).values()) {
            DocumentSnapshot snapshot = FirebaseFirestore.snapshot(fields);
            documents.add(snapshot);
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, snapshot));
        }
        return Tasks.forResult(new QuerySnapshot(documents, changes, SnapshotMetadata.SYNCED));
    }

    /**
     * Called on the main looper with the collection now, then after each write that changes it.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(path, null, listener);
    }
}
