// Stand-in for Cloud Firestore's DocumentSnapshot (not served by any registry here): a document
// of the in-process store as it was when read (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Has no getId, get or toObject; fields are read only through getData.
 */
public class DocumentSnapshot {

    private final Map<String, Object> data;
    private final SnapshotMetadata metadata;

    DocumentSnapshot(Map<String, Object> data, SnapshotMetadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * The fields, or null when the document does not exist.
     */
    public Map<String, Object> getData() {
        return data;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
