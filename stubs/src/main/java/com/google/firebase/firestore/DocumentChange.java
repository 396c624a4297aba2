// Stand-in for Cloud Firestore's DocumentChange (not served by any registry here): one document
// added to, modified in or removed from a listened collection (see FirebaseFirestore).
package com.google.firebase.firestore;

/**
 * Has no getOldIndex or getNewIndex, unlike the real change.
 */
public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final DocumentSnapshot document;

    DocumentChange(Type type, DocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    /**
     * The document after the change; for REMOVED, as it was last reported.
     */
    public DocumentSnapshot getDocument() {
        return document;
    }
}
