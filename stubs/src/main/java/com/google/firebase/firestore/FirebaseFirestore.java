// Stand-in for Cloud Firestore (not served by any registry here): a working document store held
// in this process, one per default FirebaseApp. Collections hold documents by id (listed in id
// order, as Firestore orders them); a subcollection lives under its document's path. Writes (set
// with merge, delete, batches) are applied at once and atomically, as if acknowledged by the
// server without delay, so snapshots never have pending writes and never come from a cache.
// Snapshot listeners are called on the main looper: first with the current state, then after each
// write that changes what they listen to, with the document changes (ADDED / MODIFIED / REMOVED)
// since their last snapshot. Tasks are the real play-services-tasks ones.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final FirebaseApp app;
    // collection path -> document id -> fields
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The store of the default FirebaseApp.
     */
    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
        }
        return instance;
    }

    /**
     * @param collectionPath a slash-separated path with an odd number of segments, e.g. "users"
     *                       or "users/u1/cards"
     */
    public CollectionReference collection(String collectionPath) {
        // The path is not checked; the real SDK throws IllegalArgumentException for a path with an
        // even number of segments.
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // ---- the store itself (package-private, used by the references, batches and listeners) ----

    /**
     * One write of a batch: a merge of data into a document, or (data null) its deletion.
     */
    static final class Write {
        final String collectionPath;
        final String id;
        final Map<String, Object> data;

        Write(String collectionPath, String id, Map<String, Object> data) {
            this.collectionPath = collectionPath;
            this.id = id;
            this.data = data;
        }
    }

    /**
     * Applies the writes together, tells the listeners on the main looper and then completes the
     * returned task.
     */
    Task<Void> commit(List<Write> writes) {
        // There is no limit on the number of writes; the real server rejects a batch of more than
        // 500.
        synchronized (this) {
            for (Write write : writes) {
                TreeMap<String, Map<String, Object>> docs = collections.get(write.collectionPath);
                if (write.data == null) {
                    if (docs != null) {
                        docs.remove(write.id);
                    }
                    continue;
                }
                if (docs == null) {
                    docs = new TreeMap<>();
                    collections.put(write.collectionPath, docs);
                }
                Map<String, Object> fields = docs.get(write.id);
                if (fields == null) {
                    fields = new LinkedHashMap<>();
                    docs.put(write.id, fields);
                }
                merge(fields, write.data);
            }
        }
        if (!writes.isEmpty()) {
            for (final Registration registration : registrations) {
                post(registration);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * A copy of the document's fields, or null when it does not exist.
     */
    synchronized Map<String, Object> read(String collectionPath, String id) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        Map<String, Object> fields = docs == null ? null : docs.get(id);
        return fields == null ? null : copyMap(fields);
    }

    /**
     * Copies of all documents of the collection, in id order.
     */
    synchronized TreeMap<String, Map<String, Object>> readAll(String collectionPath) {
        TreeMap<String, Map<String, Object>> result = new TreeMap<>();
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
                result.put(doc.getKey(), copyMap(doc.getValue()));
            }
        }
        return result;
    }

    <T> ListenerRegistration listen(String collectionPath, String documentId, EventListener<T> listener) {
        Registration registration = new Registration(collectionPath, documentId, listener);
        registrations.add(registration);
        post(registration);
        return registration;
    }

    private void post(final Registration registration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                registration.deliver();
            }
        });
    }

    /**
     * A snapshot listener on one document (documentId set) or on a whole collection. It remembers
     * what it last reported, so each snapshot carries only the changes since then, and a write
     * that changes nothing it listens to reports nothing.
     */
    private final class Registration implements ListenerRegistration {
        private final String collectionPath;
        private final String documentId;
        private final EventListener<Object> listener;
        private volatile boolean active = true;
        private boolean reported;
        private TreeMap<String, Map<String, Object>> lastDocs = new TreeMap<>();

        @SuppressWarnings("unchecked")
        Registration(String collectionPath, String documentId, EventListener<?> listener) {
            this.collectionPath = collectionPath;
            this.documentId = documentId;
            this.listener = (EventListener<Object>) listener;
        }

        @Override
        public void remove() {
            active = false;
            registrations.remove(this);
        }

        void deliver() {
            if (!active) {
                return;
            }
            TreeMap<String, Map<String, Object>> docs;
            if (documentId != null) {
                docs = new TreeMap<>();
                Map<String, Object> fields = read(collectionPath, documentId);
                if (fields != null) {
                    docs.put(documentId, fields);
                }
            } else {
                docs = readAll(collectionPath);
            }
            if (reported && docs.equals(lastDocs)) {
                return;
            }

            List<DocumentChange> removed = new ArrayList<>();
            List<DocumentChange> added = new ArrayList<>();
            List<DocumentChange> modified = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> old : lastDocs.entrySet()) {
                if (!docs.containsKey(old.getKey())) {
                    removed.add(new DocumentChange(DocumentChange.Type.REMOVED, snapshot(old.getValue())));
                }
            }
            for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
                Map<String, Object> old = lastDocs.get(doc.getKey());
                if (old == null) {
                    added.add(new DocumentChange(DocumentChange.Type.ADDED, snapshot(doc.getValue())));
                } else if (!old.equals(doc.getValue())) {
                    modified.add(new DocumentChange(DocumentChange.Type.MODIFIED, snapshot(doc.getValue())));
                }
            }
            reported = true;
            lastDocs = docs;

            if (documentId != null) {
                // The error argument is always null; with no security rules or network here, the
                // permission and unavailability errors the real SDK can report never arise.
                listener.onEvent(snapshot(docs.get(documentId)), null);
            } else {
                List<DocumentSnapshot> documents = new ArrayList<>();
                for (Map<String, Object> fields : docs.values()) {
                    documents.add(snapshot(fields));
                }
                List<DocumentChange> changes = new ArrayList<>(removed);
                changes.addAll(added);
                changes.addAll(modified);
                listener.onEvent(new QuerySnapshot(documents, changes, SnapshotMetadata.SYNCED), null);
            }
        }
    }

    static DocumentSnapshot snapshot(Map<String, Object> fields) {
        return new DocumentSnapshot(fields == null ? null : copyMap(fields), SnapshotMetadata.SYNCED);
    }

    /**
     * Merges data into fields: a field given replaces the stored one, except that two maps are
     * merged field by field; fields not given are kept.
     */
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> fields, Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object old = fields.get(entry.getKey());
            Object value = entry.getValue();
            if (old instanceof Map && value instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) value);
            } else {
                // Values are stored as given; a FieldValue sentinel such as delete or
                // serverTimestamp is kept as a value, whereas the real SDK removes the field or
                // sets the server time.
                fields.put(entry.getKey(), value);
            }
        }
    }

    /**
     * The fields of a write (data is a Map), copied so the caller's later changes do not reach
     * the store.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toFields(Object data) {
        return copyMap((Map<String, Object>) data);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copyMap(Map<String, Object> fields) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            copy.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        // Numbers keep their Java type, so an Integer written comes back as an Integer; the real
        // SDK stores integers as 64-bit values and returns them as Long, and floats as Double.
        return value;
    }
}
