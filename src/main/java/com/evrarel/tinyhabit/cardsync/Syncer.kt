/*
 * Declares a generic sync contract with a nested result callback.
 */
package com.evrarel.tinyhabit.cardsync

interface Syncer<T> {

    interface SyncCallback {
        fun onResult(success: Boolean, message: String?)
    }
}
