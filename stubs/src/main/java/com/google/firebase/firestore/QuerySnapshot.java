// Stand-in for Cloud Firestore's QuerySnapshot (not served by any registry here): the documents
// of a collection of the in-process store, with the changes since the listener's last snapshot
// (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.List;

/**
 * Not Iterable and has no size() or isEmpty(), unlike Firestore's QuerySnapshot.
 */
public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;
    private final List<DocumentChange> documentChanges;
    private final SnapshotMetadata metadata;

    QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentChange> documentChanges, SnapshotMetadata metadata) {
        this.documents = Collections.unmodifiableList(documents);
        this.documentChanges = Collections.unmodifiableList(documentChanges);
        this.metadata = metadata;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    /**
     * Removals first, then additions, then modifications, each in document id order.
     */
    public List<DocumentChange> getDocumentChanges() {
        return documentChanges;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
