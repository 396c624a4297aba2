/*
 * Drives Google sign-in, sign-out and card sync through the real main screen, then reads the
 * results straight back from FirebaseFirestore, FirebaseAuth and the local greenDAO table. Every
 * test begins from start(): three local cards, one junior medal, the fresh-user guide marked seen,
 * and the more page open. backToTourist must run after each test because LoginManager,
 * CardRemoteDao and MainActivity keep their state across tests in the same JVM. cloud() maps each
 * card document's uuid to its fields, user() reads u1's user document, and names() gives the list
 * adapter's cards in display order.
 */
package com.evrarel.tinyhabit

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.MedalInfo
import com.evrarel.tinyhabit.model.MedalItemInfo
import com.evrarel.tinyhabit.remote.CardRemoteDao
import com.evrarel.tinyhabit.ui.activity.CardEditActivity
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.ui.adapter.HabitCardAdapter
import com.evrarel.tinyhabit.ui.dialog2.ProgressDialog
import com.evrarel.tinyhabit.util.Preferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Google sign-in from the more page, sign out, and the cloud sync of cards. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * A getter, so the DAO is fetched from GreenDaoManager on every use rather than held from
     * construction.
     */
    private val dao get() = GreenDaoManager.getCardInfoDao()
    private lateinit var main: MainActivity

    /**
     * Serialises a MedalInfo whose second map holds one medal keyed by name, with the other maps
     * empty; medalNames reads that map back as juniorMedal, so medals("Read") comes back as
     * setOf("Read").
     */
    private fun medals(name: String) = Gson().toJson(MedalInfo("", hashMapOf(name to MedalItemInfo(name, 0, 0, 1)), HashMap(), HashMap(), HashMap()))

    /** A tourist with "Read", "Run" and a junior medal; "Walk" is u1's, kept on this device from before. */
    @Before
    fun start() {
        // Remote cards are merged where the store's snapshot arrives, so idle() finishes each merge.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Without this flag the more tab stays disabled (see StartTest), so the tap on rb_more
        // below would not open the more page.
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_GUIDE", true)
        // Each card's uuid is its name and both of its times are its index plus one: "Read" 1,
        // "Run" 2, "Walk" 3.
        for ((i, name) in listOf("Read", "Run", "Walk").withIndex())
            // Only the third card, "Walk", gets user id u1; the first two get an empty user id,
            // which makes them the tourist's.
            dao.insert(CardInfo(name, if (i < 2) "" else "u1", i + 1L, i + 1L, name, 0, 0, 0, 0, "", "", false))
        Preferences.put("KEY_MEDAL_INFO", medals("Read"))
        main = AppDriver.startMain()
        // Every test begins on the more page, where the sign-in and sign-out rows are.
        tap(R.id.rb_more)
    }

    /**
     * What outlives this test in the JVM goes back to a tourist's: LoginManager's user (kept through blankj's SPUtils,
     * which holds the first test's preferences for the JVM's life), CardRemoteDao's store path, MainActivity's page.
     */
    @After
    fun backToTourist() {
        tap(R.id.rb_card)
        // A null handler puts back RxJava's normal io scheduler for whatever runs next in this
        // JVM.
        RxJavaPlugins.setIoSchedulerHandler(null)
        LoginManager.signType = 0
        LoginManager.userInfo = null
        CardRemoteDao.stopListening()
    }

    /**
     * After the click, idle() runs what the click queued, so dialogs and reloads are in place
     * before the next step.
     */
    private fun tap(id: Int) {
        main.findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    /**
     * Writes as another device would, into u1's cards with SetOptions.merge(); the document id
     * doubles as the uuid, and both times are set to time.
     */
    private fun write(id: String, name: String, time: Long) = FirebaseFirestore.getInstance().collection("users/u1/cards")
            .document(id).set(CardInfo(id, "u1", time, time, name, 0, 0, 0, 0, "", "", false).map, SetOptions.merge())

    /**
     * get().result!! only works because the task is already complete when read; documents are
     * keyed by their "uuid" field, so one without that field would appear under "null".
     */
    private fun cloud(path: String = "users/u1/cards") =
            FirebaseFirestore.getInstance().collection(path).get().result!!.documents.associate { it.data!!["uuid"].toString() to it.data!! }

    /**
     * Reads the adapter's cards, whose order is the list's display order.
     */
    private fun names() = (main.findViewById<RecyclerView>(R.id.recyclerView).adapter as HabitCardAdapter).cards.map { it.cardName }

    /**
     * Opens the login dialog and picks Google in it; whether an account picker actually starts is
     * left for the caller to check.
     */
    private fun pickGoogle() {
        tap(R.id.ll_sign_in)
        AppDriver.click(AppDriver.dialog(main, "Login")!!, R.id.ll_login)
    }

    /** The account picker answers with account u1. */
    private fun signIn() {
        pickGoogle()
        // The picker request the sign-in started; receiveResult answers it with RESULT_OK and u1's
        // id and display name as extras.
        val picker = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("id", "u1").putExtra("displayName", "Ann"))
        // Runs the sign-in, the card upload and the list reload that the result sets off.
        AppDriver.idle()
    }

    /**
     * u1's user document; the !! makes the test fail when sign-in wrote no user document.
     */
    private fun user() = FirebaseFirestore.getInstance().collection("users").document("u1").get().result!!.data!!

    private fun medalNames() = Gson().fromJson(user()["medalInfo"] as String, MedalInfo::class.java).juniorMedal.keys

    @Test
    fun touristSignsInWithGoogle() {
        signIn()
        assertEquals("Ann", user()["name"])
        assertEquals(setOf("Read"), medalNames())
        // The tourist's "Read" and "Run" are taken over by u1 and uploaded beside "Walk", so all
        // three cloud documents carry userId u1.
        assertEquals(mapOf("Read" to "u1", "Run" to "u1", "Walk" to "u1"), cloud().mapValues { it.value["userId"] })
        assertEquals(listOf("u1", "u1", "u1"), dao.loadAll().map { it.userID })
        // told of the success: the more page shows the account, the list reloads with u1's cards
        assertEquals("Ann", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_sign_out).visibility)
        assertEquals(listOf("Read", "Run", "Walk"), names())
        // The progress dialog shown while signing in must be closed again once sign-in ends.
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
    }

    @Test
    fun offlineSignInOnlyToasts() {
        // With no active network, pickGoogle must stop at the connectivity check.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pickGoogle()
        assertEquals(main.getString(R.string.toast_net_err),
                ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
        // no account picker: the last activity started is still the main screen
        assertEquals(-1, shadowOf(main).nextStartedActivityForResult.requestCode)
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog })
        assertTrue(LoginManager.isTouristMode())
        // The users collection stays empty, so nothing of a sign-in reached the store.
        assertTrue(cloud("users").isEmpty())
        assertEquals(listOf("Read", "Run"), names())
    }

    @Test
    fun signOutDropsU1CardsBackToTourist() {
        signIn()
        tap(R.id.ll_sign_out)
        assertTrue(LoginManager.isTouristMode())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Sign-out removes all three local cards, which by now are u1's, while the cloud still
        // holds its three documents.
        assertEquals(0, dao.count())
        assertEquals(emptyList<String>(), names())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cl_list_empty).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_sign_in).visibility)
        assertEquals(3, cloud().size)
    }

    @Test
    fun signedInCardsSyncWithTheStore() {
        signIn()
        // Adds a "Swim" card through the editor screen the add button opens.
        tap(R.id.btn_add)
        AppDriver.next<CardEditActivity>(main).run {
            findViewById<EditText>(R.id.et_name).setText("Swim")
            findViewById<View>(R.id.btn_save).performClick()
        }
        AppDriver.idle()
        // Finds the "Run" row by its adapter position and opens its editor through the row's edit
        // button.
        main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(names().indexOf("Run"))!!
                .itemView.findViewById<View>(R.id.tv_edit).performClick()
        AppDriver.next<CardEditActivity>(main).run {
            findViewById<View>(R.id.btn_delete).performClick()
            AppDriver.idle()
            // The dialog opened by delete is found by an empty tag; after tapping its tv_cancel
            // view, "Run" is absent from the cloud.
            AppDriver.click(AppDriver.dialog(this, "")!!, R.id.tv_cancel)
        }
        // The values come back typed as Any, so they are sorted by their string form.
        assertEquals(listOf("Read", "Swim", "Walk"), cloud().values.map { it["cardName"] }.sortedBy { it.toString() })
        // another device writes a new card, a newer "Read" and an older "Walk"
        write("y", "Yoga", 4)
        write("r2", "Read", System.currentTimeMillis())
        write("w2", "Walk", 0)
        AppDriver.idle()
        assertEquals(listOf("Read", "Swim", "Walk", "Yoga"), names().sorted())
        // Keeping only uuids shorter than five characters leaves the hand-made ones. "Walk" at
        // time 3 beats w2 at time 0, so w2 is dropped. r2, written at the current time, beats
        // "Read" at time 1, so "Read" goes. y has no card of its name and is added.
        assertEquals(listOf("Walk", "r2", "y"), dao.loadAll().map { it.uuid }.filter { it.length < 5 }.sorted())
        assertEquals(listOf("Walk", "r2", "y"), cloud().keys.filter { it.length < 5 }.sorted())
    }

    /** A returning user: the cloud user's medals join the local ones, and of two cards of one name the newer is kept. */
    @Test
    fun returningUserKeepsNewerOfOneName() {
        // u1's user document exists before sign-in, with a "Swim" medal and loginType 2; merge
        // keeps any fields it already had.
        FirebaseFirestore.getInstance().collection("users").document("u1")
                .set(mapOf("userId" to "u1", "name" to "Ann", "medalInfo" to medals("Swim"), "phone" to "5550100", "loginType" to 2),
                        SetOptions.merge())
        // r2 "Read" at time 5 beats the local "Read" at time 1; n2 "Run" at time 0 loses to the
        // local "Run" at time 2; y "Yoga" has no local card of its name.
        write("r2", "Read", 5)
        write("n2", "Run", 0)
        write("y", "Yoga", 4)
        signIn()
        assertEquals(setOf("Read", "Swim"), medalNames())
        assertEquals(listOf("Run", "Walk", "Yoga", "Read"), names())
        // The kept cards are the local "Run" and "Walk" plus the remote r2 and y, identical on the
        // device and in the cloud.
        assertEquals(listOf("Run", "Walk", "r2", "y"), dao.loadAll().map { it.uuid }.sorted())
        assertEquals(listOf("Run", "Walk", "r2", "y"), cloud().keys.sorted())
        // the login type is its own field, not the phone number
        assertEquals(2, LoginManager.userInfo!!.loginType)
    }

    /**
     * While the app was closed another device renamed "Walk" to "Run" (older) and replaced "Read" with a newer
     * "r2" of that name: the next start keeps this device's newer "Walk" and drops its older "Read" everywhere.
     */
    @Test
    fun startAfterRemoteChangesKeepsOneCardOfEachName() {
        signIn()
        // With the listener stopped, the writes below are picked up only by the fresh start
        // further down.
        CardRemoteDao.stopListening()
        FirebaseFirestore.getInstance().collection("users/u1/cards").document("Read").delete()
        write("r2", "Read", 10)
        // Merging into the "Walk" document gives it the name "Run" and time 0, both older than
        // this device's copy at time 3.
        write("Walk", "Run", 0)
        main = AppDriver.startMain()
        // The renamed document is written back as "Walk", and the "Read" card at time 1 is gone
        // because r2 at time 10 has that name.
        assertEquals(listOf("Run", "Walk", "r2"), cloud().keys.sorted())
        assertEquals("Walk", cloud()["Walk"]!!["cardName"])
        assertEquals(listOf("Run", "Walk", "r2"), dao.loadAll().map { it.uuid }.sorted())
        assertEquals(listOf("Read", "Run", "Walk"), names().sorted())
    }
}
