// Stand-in for Cloud Firestore's WriteBatch (not served by any registry here): writes applied to
// the in-process store together on commit (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * options is ignored here, while Firestore uses it to choose merging over replacing.
     */
    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(new FirebaseFirestore.Write(documentRef.collectionPath, documentRef.id, FirebaseFirestore.toFields(data)));
        return this;
    }

    /**
     * Applies every write at once; an empty batch completes without a change.
     */
    public Task<Void> commit() {
        return firestore.commit(writes);
    }
}
