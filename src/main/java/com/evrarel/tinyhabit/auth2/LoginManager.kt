/*
 * Signs a user in with Google or Facebook, loads or creates the matching cloud user record, merges
 * local guest cards and medals into that record, and keeps the in-memory user in step with its
 * Firestore document. A sign-in goes through signIn, dispatchSignIn and a provider helper. The
 * host activity forwards onActivityResult, and the provider reports back to onLoginResult. From
 * there the chain runs CloudUserRepository.loadUser, LoginCallback, QueryRemoteCallback,
 * DeleteCardCallback and finally handleLoginSuccess or SaveUserCallback. All steps share the weak
 * activity and listener references that the latest start method set, so results reach only the
 * most recent caller. init must run before any sign-in.
 */
package com.evrarel.tinyhabit.auth2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.db.repository.CardInfoRepository
import com.evrarel.tinyhabit.remote.CardRemoteDao
import com.evrarel.tinyhabit.cardsync.CardSyncer
import com.evrarel.tinyhabit.auth.GoogleLogin
import com.evrarel.tinyhabit.auth.FacebookLogin
import com.evrarel.tinyhabit.data.MedalManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.MedalInfo
import com.evrarel.tinyhabit.model.UserInfo
import com.evrarel.tinyhabit.model.event.EventRefreshUserInfo
import com.evrarel.tinyhabit.util.ActivityUiHelper
import com.evrarel.tinyhabit.util.AppEnvironment
import com.evrarel.tinyhabit.util.DimenUtils
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.Logger
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.velvelix.user.CloudUserRepository
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("StaticFieldLeak")
object LoginManager : EventListener<DocumentSnapshot> {
    interface LoginListener {
        /**
         * Every failure path passes a non-empty errMessage. The success paths shown here pass an
         * empty string or the provider message.
         */
        fun onSignInResult(signType: Int, isOk: Boolean, errMessage: String)
    }

    interface LogoutListener {
        /**
         * Called from notifyLogoutResult after the provider sign-out reports back, and only while
         * the listener is still reachable.
         */
        fun onLogoutResult(signType: Int, isOk: Boolean)
    }

    /**
     * Puts the default toast gravity back to center after signIn moved it to the bottom for the
     * network error. One shared instance is reused for every delayed post.
     */
    private object CenterToastRunnable : Runnable {
        override fun run() {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Kept in preferences under "sign_type" and read fresh on each access. 0 counts as tourist
     * mode, and 2 and 3 select Google and Facebook in dispatch, sign-out and onActivityResult.
     */
    var signType: Int
        get() = SPUtils.getInstance().getInt("sign_type", 0)
        set(value) = SPUtils.getInstance().put("sign_type", value)

    /**
     * Holds the user-document snapshot registration. listenUserDocument replaces it, and a
     * successful logout removes it.
     */
    private var userDocListener: ListenerRegistration? = null
    private var application: Application? = null
    var webClientId: String? = null
        private set
    /**
     * Returns an empty string when no user is loaded, so the document path in listenUserDocument
     * depends on the tourist check that runs first.
     */
    val userId: String
        get() {
            return userInfo?.userId ?: ""
        }
    var userInfo: UserInfo? = null
        get() {
            // Reads the JSON from preferences on first access. If parsing yields null, the field
            // stays null and the next access reads preferences again.
            if (field == null) {
                val pref = SPUtils.getInstance()
                val strInfo = pref.getString("SP_USER_INFO_KEY", "") ?: ""
                val typeToken = object : TypeToken<UserInfo>() {}
                field = Gson().fromJson<UserInfo>(strInfo, typeToken.type)
            }

            return field
        }
        set(value) {
            // Writes the memory copy and the preference JSON together, so the two stay equal after
            // every assignment through this setter.
            field = value

            val pref = SPUtils.getInstance()
            pref.put("SP_USER_INFO_KEY", Gson().toJson(value))
        }

    /**
     * 是否是游客模式
     */
    fun isTouristMode(): Boolean {
        // A user counts as a tourist unless a cached user with a non-empty id exists and the
        // stored signType is non-zero.
        return userInfo == null || userInfo?.userId.isNullOrEmpty() || signType == 0
    }

    /**
     * Initializes FirebaseApp and the utilcode Utils that the SPUtils and ToastUtils calls in this
     * object rely on. It also keeps the web client id for public reads.
     */
    fun init(application: Application, webClientId: String) {
        FirebaseApp.initializeApp(application)
        Utils.init(application)
        this.application = application
        this.webClientId = webClientId
    }

    /**
     * Removes only the preference copy. Callers must also null the in-memory field, or the getter
     * would keep returning the old user.
     */
    private fun clearUserInfoPref() {
        SPUtils.getInstance().remove("SP_USER_INFO_KEY")
    }

    /**
     * 登陆
     *
     * @param activity
     * @param signType
     * @param listener
     */
    fun signIn(activity: FragmentActivity, signType: Int, listener: LoginListener) {
        //先判断1、 网络是否连接 2、 支持平台不支持 3、 有没有登陆
        if (!NetworkUtils.isConnected()) {
            // The network error toast is raised 80 dp from the bottom. The delayed runnable below
            // restores the centered default 2 seconds later.
            ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, DimenUtils.dp2px(80))
            ToastUtils.showShort(EventTracker.getString(R.string.toast_net_err))
            // 延迟恢复 Toast 居中位置
            Handler(Looper.getMainLooper()).postDelayed(CenterToastRunnable, 2000)
            return
        }

        // The progress indicator is shown from here on. Every early return below hides it, while a
        // dispatched flow leaves hiding to the later callbacks.
        ActivityUiHelper.showProgress(activity)

        //检查Google Play Services是否可用
        if (signType == 3 || signType == 2 || signType == 4) {
            val api = GoogleApiAvailability.getInstance()
            val resultCode = api.isGooglePlayServicesAvailable(activity)
            // If Play Services is unavailable for types 2, 3 or 4, the cached user is cleared, the
            // listener is told of the failure with the result code, and the system error dialog is
            // shown.
            if (resultCode != ConnectionResult.SUCCESS) {
                ActivityUiHelper.hideProgress(activity)
                userInfo = null
                listener.onSignInResult(signType, false, "isGooglePlayServicesAvailable ==== $resultCode")
                api.getErrorDialog(activity, resultCode, 2404).show()
                return
            }
        }

        // Same provider, not a tourist, and auth.currentUser returns a user: success is reported without
        // starting a new provider flow.
        if (signType == this.signType && !isTouristMode()) {
            val auth = FirebaseAuth.getInstance()
            val currUser = auth.currentUser
            currUser?.let {
                ActivityUiHelper.hideProgress(activity)
                listener.onSignInResult(signType, true, "")
                return
            }
        }

        // Reached for a new provider, for a tourist, or when Firebase has no current user.
        dispatchSignIn(activity, signType, listener)
    }

    private fun dispatchSignIn(activity: FragmentActivity, signType: Int, listener: LoginListener?) {
        // Only types 2 and 3 start a flow. Any other value starts nothing here.
        when (signType) {
            2 -> startGoogleSignIn(activity, listener)
            3 -> startFacebookSignIn(activity, listener)
        }
    }

    /**
     * Remote card listening stops before either provider's sign-out starts. The Facebook login is
     * dropped after signOut, so the next Facebook sign-in builds a fresh one.
     */
    fun signOut(activity: FragmentActivity, signType: Int, listener: LogoutListener) {
        CardRemoteDao.stopListening()
        when (signType) {
            // The type passed in chooses the provider, independent of the stored signType.
            2 -> startGoogleSignOut(activity, listener)
            3 -> startFacebookSignOut(activity, listener)
        }
    }

    /**
     * Each start method overwrites these references. Later asynchronous callbacks read them, and
     * if the referent was collected, the hide-progress call or the result report is skipped.
     */
    private var activityRef: WeakReference<FragmentActivity?>? = null
    private var loginListenerRef: WeakReference<LoginListener?>? = null
    private var logoutListenerRef: WeakReference<LogoutListener?>? = null

    /**
     * Provider helpers are cached across calls so that onActivityResult can forward results to the
     * same instance that started the flow.
     */
    private var googleLogin: GoogleLogin? = null
    private var facebookLogin: FacebookLogin? = null

    private fun startFacebookSignIn(activity: FragmentActivity, listener: LoginListener?) {
        activityRef = WeakReference(activity)
        loginListenerRef = WeakReference(listener)
        // The Facebook helper is built once and reused for later sign-ins until sign-out clears
        // it.
        if (facebookLogin == null) {
            facebookLogin = FacebookLogin(activity)
        }
        facebookLogin?.signIn()
    }

    private fun startFacebookSignOut(activity: FragmentActivity, listener: LogoutListener?) {
        activityRef = WeakReference(activity)
        logoutListenerRef = WeakReference(listener)
        if (facebookLogin == null) {
            facebookLogin = FacebookLogin(activity)
        }
        facebookLogin?.signOut()
        facebookLogin = null
    }

    private fun startGoogleSignIn(activity: FragmentActivity, listener: LoginListener?) {
        activityRef = WeakReference(activity)
        loginListenerRef = WeakReference(listener)
        // The Google helper is rebuilt whenever the caller's activity differs from the one it was
        // created with.
        if (googleLogin?.activity != activity) {
            googleLogin = GoogleLogin(activity)
        }
        googleLogin?.revokeAndDisconnect()
        googleLogin?.signIn()
    }

    private fun startGoogleSignOut(activity: FragmentActivity, listener: LogoutListener?) {
        activityRef = WeakReference(activity)
        logoutListenerRef = WeakReference(listener)

        // Sign-out reuses any existing Google helper even if it was built for another activity.
        if (googleLogin == null) {
            googleLogin = GoogleLogin(activity)
        }
        googleLogin?.signOut()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // A non-OK result ends the flow: progress is hidden and the cached user cleared, with no
        // listener call made here.
        if (resultCode != Activity.RESULT_OK) {
            activityRef?.get()?.let {
                ActivityUiHelper.hideProgress(it)
            }
            userInfo = null
            return
        }

        // OK results are routed by the persisted signType, so the helper that receives them is
        // chosen from the stored value.
        when (signType) {
            2 -> googleLogin?.onActivityResult(requestCode, resultCode, data)
            3 -> facebookLogin?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * onLoginResult 登录完成 之后的操作
     * @param success
     * @param signType
     * @param message
     */
    fun onLoginResult(success: Boolean, signType: Int, message: String) {
        if (!success) {
            // 隐藏进度条
            activityRef?.get()?.let {
                ActivityUiHelper.hideProgress(it)
            }
            // The cached user is cleared only when the login listener is still reachable.
            loginListenerRef?.get()?.let {
                userInfo = null
                loginListenerRef?.get()?.onSignInResult(signType, false, "login fail:" + message)
            }
            return
        }

        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        // On success Firebase is expected to hold a current user. If it does not, the event is
        // only logged and the flow ends.
        if (currentUser == null) {
            Logger.log("user login exception.")
            return
        }

        // Looks up the cloud record by the Firebase uid. LoginCallback continues the flow with the
        // result.
        CloudUserRepository.loadUser(currentUser.uid, LoginCallback(signType, message, currentUser))
    }

    private fun handleLoginSuccess(userInfo: UserInfo?, signType: Int, currentUser: FirebaseUser, success: Boolean, message: String,
                                   cards: ArrayList<CardInfo>, needInsert: Boolean) {
        // needInsert comes from hasOldMedal. When it is true, the merged medals are written back
        // through saveUserInfo, and SaveUserCallback finishes the login. Otherwise the login
        // finishes here: sync starts, success is reported, merged cards are uploaded, medals are
        // cached, and the user document is watched.
        if (needInsert) {
            saveUserInfo(signType, currentUser, userInfo)
        } else {
            activityRef?.get()?.let {
                ActivityUiHelper.hideProgress(it)
            }
            // 本地同步
            CardSyncer.startSync()
            loginListenerRef?.get()?.onSignInResult(signType, success, message)
            CardRemoteDao.saveCards(cards, OldUserSyncCallback)
            MedalManager.cachedMedal = MedalManager.getMedal()
            listenUserDocument()
        }
    }

    private class LoginCallback(private val loginType: Int, private val message: String, private val firebaseUser: FirebaseUser) : CloudUserRepository.UserLoadCallback {
        override fun onResult(success: Boolean, userInfo: UserInfo?) {
            // A failed lookup reports failure directly but leaves the cached user unchanged.
            if (!success) {
                activityRef?.get()?.let {
                    ActivityUiHelper.hideProgress(it)
                }
                loginListenerRef?.get()?.onSignInResult(loginType, false, "login fail:" + message)
                return
            }

            // A successful load with no record means a new cloud user, so saveUserInfo creates one
            // from the Firebase profile.
            userInfo?.let {
                LoginManager.userInfo = userInfo
                // Only cards with an empty userID, which are not yet owned by any user, take part
                // in the merge.
                val localCards = GreenDaoManager.getCardInfoDao().loadAll().filter { it.userID.isEmpty() }
                val localMedals = MedalManager.getMedal(true)
                // hasOldMedal is true when any of the four local medal tiers has an entry.
                val hasOldMedal = !(localMedals.juniorMedal.isEmpty() && localMedals.intermediateMedal.isEmpty() && localMedals.seniorMedal.isEmpty() && localMedals.masterMedal.isEmpty())
                if (hasOldMedal) {
                    val typeToken = object : TypeToken<MedalInfo>() {}
                    var remoteMedals: MedalInfo? = null
                    // A parse failure leaves remoteMedals null, so the local medals are uploaded
                    // unchanged.
                    try {
                        remoteMedals = Gson().fromJson<MedalInfo>(userInfo.medalInfo, typeToken.type)
                    } catch (e: Exception) {
                    }
                    // Remote entries overwrite local ones with the same key. For example, local
                    // junior {a:1, b:2} with remote {b:5} becomes {a:1, b:5}.
                    remoteMedals?.juniorMedal?.forEach {
                        localMedals.juniorMedal[it.key] = it.value
                    }
                    remoteMedals?.intermediateMedal?.forEach {
                        localMedals.intermediateMedal[it.key] = it.value
                    }
                    remoteMedals?.seniorMedal?.forEach {
                        localMedals.seniorMedal[it.key] = it.value
                    }
                    remoteMedals?.masterMedal?.forEach {
                        localMedals.masterMedal[it.key] = it.value
                    }
                    remoteMedals?.userId = userInfo.userId
                    userInfo.medalInfo = Gson().toJson(localMedals)
                    LoginManager.userInfo = userInfo
                }

                // hasOldMedal is passed on as needInsert, which decides how handleLoginSuccess
                // finishes.
                CardRemoteDao.loadCards(QueryRemoteCallback(localCards, userInfo, success, hasOldMedal))
            } ?: LoginManager.saveUserInfo(loginType, firebaseUser)
        }

        inner class QueryRemoteCallback(private val localCards: List<CardInfo>, private val userInfo: UserInfo, private val success: Boolean, private val needInsert: Boolean) :
            com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {
            override fun onComplete(task: com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot>) {
                Logger.log(" CardRemoteDao.queryRemoteList(   ")
                if (task.isSuccessful && task.result != null) {
                    Logger.log(" CardRemoteDao.queryRemoteList(   task.isSuccessful && task.result != null ")
                    task.result?.let {
                        val remoteCards = CardRemoteDao.toEntities(it.documents).toMutableList()

                        val mergedCards = ArrayList<CardInfo>()
                        // 如果云上没有数据 直接使用本地数据
                        if (remoteCards.isEmpty()) {
                            localCards.forEach {
                                it.userID = userInfo.userId
                            }
                            mergedCards.addAll(localCards)
                            CardInfoRepository.insertCards(localCards)

                            handleLoginSuccess(userInfo, loginType, firebaseUser, success, message, mergedCards, needInsert)
                        } else {
                            // 拥有相同卡片名称的 不产生 2张来: 保留修改时间最新的, 其余删除
                            val allCards = ArrayList<CardInfo>().apply {
                                localCards.forEach {
                                    add(it.copy())
                                }
                            }
                            val needDeleteCards = ArrayList<CardInfo>()
                            // 分组
                            val groupedCards = mutableMapOf<String?, ArrayList<CardInfo>>()
                            // Remote cards are grouped by cardName, and all cards with a null name
                            // fall into one group.
                            remoteCards.forEach {
                                val list = groupedCards.get(it.cardName) ?: arrayListOf<CardInfo>()
                                list.add(it)
                                groupedCards[it.cardName] = list
                            }

                            groupedCards.forEach {
                                if (it.value.size > 1) {
                                    var maxVersion = it.value[0]
                                    // The newest updateTime wins, and on a tie the earliest card
                                    // keeps its place because the comparison is strict. For
                                    // example, times 5, 9, 9 keep the first 9 and mark the other
                                    // two for deletion.
                                    it.value.forEach { maxVersion = if (it.updateTime > maxVersion.updateTime) it else maxVersion }
                                    it.value.filter { it != maxVersion }.forEach {
                                        if (!needDeleteCards.contains(it)) {
                                            needDeleteCards.add(it)
                                        }
                                    }
                                }
                            }

                            localCards.forEach { localCard ->
                                var needLocalInsert = true
                                // Every remote card with the same name is compared with this local
                                // card. The local row is deleted from the database first, and the
                                // newer side wins.
                                remoteCards.forEach { remoteCard ->
                                    //相同名称 比较更新时间
                                    if (localCard.cardName == remoteCard.cardName) {
                                        CardInfoRepository.delete(localCard, null)
                                        // If the local card is newer (local 10 against remote 7),
                                        // the remote card is marked for cloud deletion and the
                                        // local card stays in mergedCards.
                                        if (localCard.updateTime > remoteCard.updateTime) {
                                            localCard.userID = remoteCard.userID
                                            if (!needDeleteCards.contains(remoteCard)) {
                                                needDeleteCards.add(remoteCard)
                                            }
                                        } else {
                                            // If the remote card is as new or newer, its content
                                            // is copied into the local object, which is then left
                                            // out of mergedCards.
                                            remoteCard.copyTo(localCard)
                                            needLocalInsert = false
                                            //更新本地
                                        }
                                    }
                                    // 赋值当前用户 userID
                                    localCard.userID = userInfo.userId

                                }
                                if (needLocalInsert) {
                                    mergedCards.add(localCard)
                                }

                                // 赋值当前用户 userID
                                localCard.userID = userInfo.userId
                            }
                            // Every local card is saved again under the user id, including those
                            // overwritten with remote content.
                            CardInfoRepository.insertCards(localCards)

                            // 删除重复的数据 不包含云删除
                            needDeleteCards.forEach {
                                // Remote cards marked for deletion are dropped before the rest are
                                // saved locally.
                                remoteCards.remove(it)
                            }
                            CardInfoRepository.insertCards(remoteCards)

                            // 删除云上重复的卡片
                            val deletedCount = AtomicInteger(0)
                            val running = AtomicBoolean(true)
                            if (needDeleteCards.isNotEmpty()) {
                                needDeleteCards.forEach {
                                    // A return inside this inline forEach leaves onComplete
                                    // itself, so no further deletes are issued once running is
                                    // false.
                                    if (!running.get()) {
                                        // 删除失败 停止
                                        return
                                    }
                                    CardRemoteDao.deleteCard(it, DeleteCardCallback(deletedCount, needDeleteCards, mergedCards, running, allCards))
                                }
                            } else {
                                // With nothing to delete in the cloud, the login finishes at once.
                                handleLoginSuccess(userInfo, loginType, firebaseUser, success, message, mergedCards, needInsert)
                            }
                        }
                    }
                } else {
                    Logger.log(" CardRemoteDao.queryRemoteList(  登录失败 ")
                    val errorMessage = "Error getting documents: " + task.exception
                    // A failed query is reported through onLoginResult(false), which hides
                    // progress and clears the cached user.
                    onLoginResult(false, loginType, errorMessage)
                    Logger.log(AppEnvironment.logTag, errorMessage)
                }
            }

            /**
             * Counts successful cloud deletes. handleLoginSuccess runs when the count reaches the
             * number of cards to delete, for example on the third success out of 3.
             */
            inner class DeleteCardCallback(private val deletedCount: AtomicInteger, private val needDeleteCards: ArrayList<CardInfo>, private val mergedCards: ArrayList<CardInfo>, private val running: AtomicBoolean,
                                           private val localCopies: ArrayList<CardInfo>) :
                com.google.android.gms.tasks.OnCompleteListener<Void> {
                override fun onComplete(task: com.google.android.gms.tasks.Task<Void>) {
                    if (task.isSuccessful) {
                        deletedCount.set(deletedCount.get() + 1)
                        if (deletedCount.get() == needDeleteCards.size) {
                            handleLoginSuccess(userInfo, loginType, firebaseUser, success, message, mergedCards, needInsert)
                        }
                    } else {
                        // On failure the snapshot is restored and login fails. handleLoginSuccess
                        // never runs.
                        running.set(false)
                        // Reinserts the pre-merge local snapshots so the local database regains
                        // the cards deleted during the merge.
                        CardInfoRepository.insertCards(localCopies)
                        onLoginResult(false, loginType, "delete card error " + task.exception)
                        Logger.log(AppEnvironment.logTag, "Error getting documents: ", task.exception)
                    }
                }
            }
        }
    }

    fun notifyLogoutResult(type: Int, success: Boolean) {
        // Nothing happens, including cleanup, when the logout listener is no longer reachable.
        logoutListenerRef?.get()?.let { listener ->
            if (success) {
                // Cards are deleted while the user is still cached, before signType, the document
                // listener and the stored user are cleared.
                if (userInfo != null) {
                    CardInfoRepository.loadCurrentUserCards()?.forEach {
                        CardInfoRepository.delete(it, null)
                    }
                }
                signType = 0
                userDocListener?.remove()
                clearUserInfoPref()
                userInfo = null
            }
            // FIXME 这里取的值是变量，有可能已经被回收
            logoutListenerRef?.get()?.onLogoutResult(type, success)
        }
    }

    /**
     * oldInfo is null only when the record was newly created. In that case the local cards are
     * uploaded and CardSyncManager gets the listener reference to report the result. Otherwise the
     * login finishes the same way as handleLoginSuccess does.
     */
    private class SaveUserCallback(private val userInfo: UserInfo, private val oldInfo: UserInfo?, private val signType: Int) : com.google.android.gms.tasks.OnCompleteListener<Void> {
        override fun onComplete(task: com.google.android.gms.tasks.Task<Void>) {
            activityRef?.get()?.let {
                ActivityUiHelper.hideProgress(it)
            }

            if (task.isSuccessful) {
                // Assigning through the setter also writes the saved record to preferences.
                LoginManager.userInfo = userInfo
                if (oldInfo == null) {
                    CardSyncManager.uploadLocalCards(LoginManager.loginListenerRef, signType)
                } else {
                    MedalManager.cachedMedal = MedalManager.getMedal()
                    LoginManager.listenUserDocument()
                    // 接着同步本地
                    CardSyncer.startSync()
                    loginListenerRef?.get()?.onSignInResult(signType, true, "")
                }
            } else {
                val message = "save or update user error " + task.exception
                Logger.log(message)
                // A save failure goes through onLoginResult(false), which clears the cached user.
                onLoginResult(false, signType, message)
            }
        }
    }

    private fun saveUserInfo(signType: Int, user: FirebaseUser, current: UserInfo? = null) {
        // An existing record only gets a new updateTime. A new one is built from the Firebase
        // profile with matching create and update times.
        val ui = current?.apply {
            updateTime = System.currentTimeMillis()
        } ?: UserInfo().apply {
            displayName = user.displayName
            phoneNumber = user.phoneNumber
            // The string template turns a null photoUrl into the text "null".
            photoUrl = "${user.photoUrl}"
            email = user.email
            userId = user.uid
            loginType = signType
            val currentTime = System.currentTimeMillis()
            createTime = currentTime
            updateTime = currentTime
            // The current local medals are stored as the new user's medal JSON.
            medalInfo = MedalManager.getMedalJson()
        }

        CloudUserRepository.saveUser(ui, SaveUserCallback(ui, current, signType))
    }

    fun listenUserDocument() {
        if (isTouristMode()) {
            return
        }

        // Any earlier registration is removed first, so only one listener watches the
        // users/<userId> document.
        userDocListener?.remove()
        userDocListener = FirebaseFirestore.getInstance().collection("users").document(userId).addSnapshotListener(this)
    }

    override fun onEvent(value: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        // Errors are ignored; only a value for which exists() is true is applied.
        if (value == null || !value.exists()) {
            return
        }

        try {
            val map = value.data ?: return
            // Updates apply only to an already cached user. A missing key sets its field to null.
            val userInfo = this.userInfo ?: return

            userInfo.displayName = map["name"]?.toString()
            userInfo.email = map["email"]?.toString()
            userInfo.userId = map["userId"]?.toString()
            userInfo.photoUrl = map["photo"]?.toString()
            userInfo.phoneNumber = map["phone"]?.toString()
            userInfo.medalInfo = map["medalInfo"]?.toString()

            try {
                // Numbers are parsed from their string form. A parse failure stops at that field
                // and leaves the later ones unchanged, so a bad loginType keeps the old createTime
                // and updateTime.
                userInfo.loginType = map["loginType"]?.toString()?.toInt() ?: 0
                userInfo.createTime = map["createTime"]?.toString()?.toLong() ?: 0L
                userInfo.updateTime = map["updateTime"]?.toString()?.toLong() ?: 0L
            } catch (e: Exception) {
                Logger.log(e)
            }
            // Only the in-memory object changes, because the setter is not used, so the preference
            // copy keeps the earlier values.
            RxBus.get().post(EventRefreshUserInfo())
        }catch (e: Exception) {
            Logger.log(e)
        }
    }

    private object OldUserSyncCallback : com.google.android.gms.tasks.OnCompleteListener<Void> {
        /**
         * Runs after CardRemoteDao.saveCards in handleLoginSuccess. A successful upload starts
         * CardSyncer, and a failure is only logged.
         */
        override fun onComplete(task: com.google.android.gms.tasks.Task<Void>) {
            if (task.isSuccessful) {
                Logger.log("老用户同步数据成功 ")
                CardSyncer.startSync()
            } else {
                Logger.log("老用户同步数据失败 === " + task.exception + " ")
            }
        }
    }
}
