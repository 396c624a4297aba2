/*
 * Stores and reads user profiles in the Firestore "users" collection, with each document keyed by
 * user id. saveUser merges the user's map into that document and logs any failure through a shared
 * handler. loadUser fetches the document and passes the snapshot to UserFetchListener, which
 * rebuilds a UserInfo from known keys, caches it through GreenDaoManager and reports back through
 * UserLoadCallback. Both paths are asynchronous, so results arrive only in the listeners.
 */
package com.velvelix.user

import android.text.TextUtils
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.model.UserInfo
import com.evrarel.tinyhabit.util.Logger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

object CloudUserRepository {
    interface UserLoadCallback {
        fun onResult(isSuccess: Boolean, userInfo: UserInfo?)
    }

    /**
     * Saves the given user to firebase
     *
     * @param userInfo           the content of the user
     * @param onCompleteListener use this callback to listen for the complete of saving the user
     */
    fun saveUser(userInfo: UserInfo, onCompleteListener: OnCompleteListener<Void>) {
        val uid = userInfo.userId
        // An empty user id returns without writing, so onCompleteListener is never called in that
        // case.
        if (TextUtils.isEmpty(uid)) return
        val db = FirebaseFirestore.getInstance()
        val documentRef = db.collection("users").document(uid)
        // SetOptions.merge() writes only the keys in the map and leaves other fields of an
        // existing document unchanged.
        documentRef.set(userInfo.getMap(), SetOptions.merge()).addOnCompleteListener(onCompleteListener)
                .addOnFailureListener(UserSaveFailureHandler)
    }

    /**
     * Loads the user which has the uid and returns the result asynchronously
     *
     * @param uid  the user id of the user to load
     * @param listener callback to return the result
     */
    fun loadUser(uid: String, listener: UserLoadCallback) {
        fetchUserDocument(uid, listener)
    }

    private fun fetchUserDocument(uid: String, listener: UserLoadCallback) {
        val db = FirebaseFirestore.getInstance()
        val documentRef = db.collection("users").document(uid)
        documentRef.get().addOnCompleteListener(UserFetchListener(listener))
    }

    private object UserSaveFailureHandler: OnFailureListener {
        override fun onFailure(ex: Exception) {
            Logger.log("添加用户到fireBase失败 ")
        }
    }

    /**
     * Calls the listener exactly once.
     */
    private class UserFetchListener(private val listener: UserLoadCallback) : OnCompleteListener<DocumentSnapshot> {

        /**
         * A successful task whose document is missing or empty still reports success, but with a
         * null user.
         */
        override fun onComplete(task: Task<DocumentSnapshot>) {
            var user: UserInfo? = null

            if (task.isSuccessful) {
                if (task.result != null && task.result!!.exists()) {
                    run {
                        // A snapshot with pending writes is reported as a failure, without its data
                        task.result?.metadata?.let {
                            if (it.hasPendingWrites()) {
                                listener.onResult(false, null)
                                // This return is inside inline lambdas, so it leaves onComplete
                                // itself and skips both caching and the later callback.
                                return
                            }
                        }
                        val map: MutableMap<String, Any>? = task.result?.data
                        if (map != null) {

                            // An empty map leaves user null, so nothing is cached and the caller
                            // gets true with null.
                            if (!map.isEmpty()) user = UserInfo()

                            if (user != null) {
                                user!!.displayName = map["name"]?.toString()
                                user!!.email = map["email"]?.toString()
                                user!!.userId = map["userId"]?.toString()
                                user!!.photoUrl = map["photo"]?.toString()
                                user!!.phoneNumber = map["phone"]?.toString()
                                user!!.medalInfo = map["medalInfo"]?.toString()
                                try {
                                    // Numbers are parsed from their string form, and a missing key
                                    // gives 0. For example, a stored 1.0 becomes "1.0", which
                                    // toInt rejects. The catch then skips the remaining fields: if
                                    // loginType fails, createTime and updateTime are not set here.
                                    user!!.loginType = map["loginType"]?.toString()?.toInt()?:0
                                    user!!.createTime = map["createTime"]?.toString()?.toLong()?:0
                                    user!!.updateTime = map["updateTime"]?.toString()?.toLong()?:0
                                } catch (e: Exception) {
                                    Logger.logException(e)
                                }

                            }
                        }
                    }
                }
                if (user != null)
                    // The parsed user is saved to the local database before the caller hears of
                    // it, replacing any stored row with the same key.
                    GreenDaoManager.getUserInfoDao().insertOrReplace(user)
                listener.onResult(true, user)
                return
            }
            // On a failed task, user is still null at this point.
            listener.onResult(false, user)
        }
    }
}
