/*
 * Base for Firestore collection DAOs. Subclasses convert documents to entities and decide what a
 * change or a removal does. The shared snapshotListener filters incoming snapshots and routes each
 * document change to those hooks. A subclass attaches the listener itself.
 */
package com.evrarel.tinyhabit.remote

import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.util.Logger
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

abstract class RemoteBaseDao<T> {

    /**
     * Log tag shared by all subclasses.
     */
    val tag = "RemoteBaseDao"

    abstract fun toEntities(documents: List<DocumentSnapshot>): MutableList<T>
    abstract fun toEntity(data: Map<String, Any>): T
    abstract fun onDocumentsChanged(items: List<T>)
    abstract fun onDocumentRemoved(item: T)

    val snapshotListener: EventListener<QuerySnapshot> = object : EventListener<QuerySnapshot> {
        override fun onEvent(snapshots: QuerySnapshot?, e: FirebaseFirestoreException?) {
            // Tourist mode, errors, pending local writes and cache-only snapshots all return
            // early, so the hooks see only server-confirmed data.
            if (LoginManager.isTouristMode()) {
                Logger.log(tag, "upload or download failed of local login.")
                return
            }
            if (e != null) {
                Logger.log(tag, e)
                return
            }

            // Skip snapshots whose metadata has either flag set
            if (snapshots?.metadata?.hasPendingWrites() == true) return

            if (snapshots!!.metadata.isFromCache()) return

            // Each ADDED or MODIFIED change re-sends the whole snapshot. Three added documents
            // therefore call onDocumentsChanged three times with the same list, while REMOVED
            // passes just that document.
            for (dc in snapshots.documentChanges) {
                if (dc == null) continue
                when (dc.type) {
                    DocumentChange.Type.ADDED -> {
                        Logger.log(tag, "add child: " + dc.document.data)
                        onDocumentsChanged(toEntities(snapshots.documents))
                    }
                    DocumentChange.Type.MODIFIED -> {
                        Logger.log(tag, "Modified child: " + dc.document.data)
                        onDocumentsChanged(toEntities(snapshots.documents))
                    }
                    DocumentChange.Type.REMOVED -> {
                        Logger.log(tag, "Removed child: " + dc.document.data)
                        onDocumentRemoved(toEntity(dc.document.data))
                    }
                }
            }
        }

    }

}
