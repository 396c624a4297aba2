// Stand-in for Cloud Firestore's SnapshotMetadata (not served by any registry here). The
// in-process store applies every write at once and has no offline cache, so both flags are false
// on every snapshot it gives (see FirebaseFirestore).
package com.google.firebase.firestore;

public class SnapshotMetadata {

    static final SnapshotMetadata SYNCED = new SnapshotMetadata(false, false);

    private final boolean hasPendingWrites;
    private final boolean isFromCache;

    SnapshotMetadata(boolean hasPendingWrites, boolean isFromCache) {
        this.hasPendingWrites = hasPendingWrites;
        this.isFromCache = isFromCache;
    }

    public boolean hasPendingWrites() {
        return hasPendingWrites;
    }

    public boolean isFromCache() {
        return isFromCache;
    }
}
