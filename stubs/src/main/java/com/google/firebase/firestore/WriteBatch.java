// Stand-in for Cloud Firestore's WriteBatch (not served by any registry here): writes applied to
// the in-process store together on commit (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        if (options == null) {
            throw new NullPointerException("Provided options must not be null.");
        }
        checkNotCommitted();
        writes.add(new FirebaseFirestore.Write(documentRef.collectionPath, documentRef.id, FirebaseFirestore.toFields(data)));
        return this;
    }

    /**
     * Applies every write at once; an empty batch completes without a change.
     */
    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        return firestore.commit(writes);
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
