/*
 * Shows a dialog for sharing a habit check-in card and renders that card into a shareable image.
 * The factory stores the habit name and count in the arguments, and setupViews reads them back,
 * fills the description and lays out up to three share-app icons plus a further slot. A tap on a
 * share slot looks up the app name by position in ShareUtil's list and asks for storage permission
 * through RxPermissions. SharePermissionCallback then builds the image from the share_punch
 * layout, using the dialog's current picture and text, and dismisses the dialog.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.AppUtils
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.ui.widget.NeoSansCompatTextView
import com.evrarel.tinyhabit.util.DateUtils
import com.evrarel.tinyhabit.util.Logger
import com.evrarel.tinyhabit.util.ShareUtil
import com.evrarel.tinyhabit.util.trackEvent
import com.makeramen.roundedimageview.RoundedImageView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.dialog_punch_show.*

class PunchShareDialog : NetPicDialogFragment(), View.OnClickListener {

    private var listener: DismissListener? = null

    // Holds the count text read from the arguments; SharePermissionCallback reads it to build the
    // same description on the shared image, and it stays empty until setupViews runs.
    private var punchCounts: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.evrarel.tinyhabit.R.layout.dialog_punch_show, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Goes through the dialog's window, so a null dialog or window skips the animation
        // silently.
        dialog?.window?.attributes?.windowAnimations = com.evrarel.tinyhabit.R.style.popup_window_anim
        setupViews(view)

        val picToRefresh: ImageView = iv_card_pic_punch_show
        val refresh: ImageView = iv_refresh_punch_show
        val userInfoPunchShow: AppCompatTextView = tv_user_info_punch_show
        // bindViews is not declared in this class; it receives the card picture, its refresh icon
        // and the user-info text.
        bindViews(picToRefresh, refresh, userInfoPunchShow)

        trackEvent("punch_share_pv")
    }

    companion object {

        private const val KEY_HABIT_NAME = "KEY_HABIT_NAME"
        private const val KEY_PUNCH_COUNTS = "KEY_PUNCH_COUNTS"

        /**
         * A null habitName is stored as null and read back as "" in setupViews. The count is stored
         * as text so it can be passed straight into the description string.
         */
        fun newInstance(habitName: String?, punchCount: Int): PunchShareDialog {
            val fragment = PunchShareDialog()
            val args = Bundle()
            args.putString(KEY_HABIT_NAME, habitName)
            args.putString(KEY_PUNCH_COUNTS, punchCount.toString())
            fragment.arguments = args
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        // Sizing happens in onStart because the dialog and its window exist by then; the width is
        // the full display width in pixels, and the height wraps the content.
        dialog?.run {
            val displayMetrics = DisplayMetrics()
            val windowManager = activity?.windowManager
            windowManager?.defaultDisplay?.run {
                getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                val height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.setLayout(width, height)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews(view: View) {
        iv_refresh_punch_show.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        iv_share_01.setOnClickListener(this)
        iv_share_02.setOnClickListener(this)
        iv_share_03.setOnClickListener(this)
        iv_share_04.setOnClickListener(this)

        arguments?.let {
            // habitName is not declared here; a missing value becomes "" so the formatted
            // description never shows null.
            habitName = it.getString(KEY_HABIT_NAME) ?: ""
            punchCounts = it.getString(KEY_PUNCH_COUNTS) ?: ""
            tv_punch_des.text = getString(com.evrarel.tinyhabit.R.string.punch_card_des, habitName, punchCounts)
        }

        // onClick looks up this same list again by index, so a slot's icon and the app it shares
        // to match only while the list keeps the same order.
        val info: MutableList<String> = ShareUtil.getSharePicAppList(activity)

        // Show the icons of up to three share apps, revealing the next slot each time
        val size = if (info.size > 3) 3 else info.size
        // With two apps, size is 2: i=0 sets icon 1 and shows slot 2, and i=1 sets icon 2 and
        // shows slot 3. Slot 3 then has no app icon, and its lookup of index 2 fails in onClick,
        // which falls back to a share with "".
        for (i in 0 until size) {
            val appInfo = AppUtils.getAppInfo(info[i])
            // A skipped app also skips revealing the next slot, so one missing app can leave later
            // slots hidden.
            if (appInfo == null) continue
            val drawable = appInfo.icon ?: continue

            when (i) {
                0 -> {
                    iv_share_01.setImageDrawable(drawable)
                    rl_share_02.visibility = View.VISIBLE
                }
                1 -> {
                    iv_share_02.setImageDrawable(drawable)
                    rl_share_02.setBackgroundColor(Color.TRANSPARENT)
                    rl_share_03.visibility = View.VISIBLE
                }
                2 -> {
                    rl_share_03.setBackgroundColor(Color.TRANSPARENT)
                    rl_share_04.visibility = View.VISIBLE
                    iv_share_03.setImageDrawable(drawable)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
                listener?.onDismiss(false)
            }
            R.id.iv_refresh_punch_show -> {
                refreshNetPic()
                trackEvent("punch_share_refresh")
            }
            R.id.iv_share_01 -> {
                // A list shorter than the slot index throws here, and the catch turns that into
                // "", which share treats as the generic "more" choice.
                val appName: String = try {
                    ShareUtil.getSharePicAppList(activity)[0]
                } catch (e: Exception) {
                    ""
                }
                share(appName)
            }
            R.id.iv_share_02 -> {
                val appName: String = try {
                    ShareUtil.getSharePicAppList(activity)[1]
                } catch (e: Exception) {
                    ""
                }
                share(appName)
            }
            R.id.iv_share_03 -> {
                val appName: String = try {
                    ShareUtil.getSharePicAppList(activity)[2]
                } catch (e: Exception) {
                    ""
                }
                share(appName)
            }
            // Slot 4 always passes "", so it never targets a specific app.
            R.id.iv_share_04 -> {
                share("")
            }
        }
    }

    private fun share(appName: String) {
        // hostActivity is not declared here; without it nothing is tracked and no permission is
        // requested.
        val activity = hostActivity ?: return
        if (TextUtils.isEmpty(appName)) {
            trackEvent("punch_share_more")
        } else {
            trackEvent("punch_share_share", "appname", appName)
        }

        // requestEach sends one Permission result to the callback. The callback does the
        // rendering, so no image is built until the result arrives.
        val rxPermissions = RxPermissions(activity)
        rxPermissions.requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(SharePermissionCallback(activity, this, appName))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface DismissListener {
        fun onDismiss(submitted: Boolean)
    }

    // Gets the permission result and needs the dialog alive to read its bitmap, strings and
    // fields. It keeps the app name chosen at tap time.
    class SharePermissionCallback(private val activity: FragmentActivity, private val punchDialog: PunchShareDialog,
                                  private val appName: String) : Consumer<Permission> {

        @Throws(Exception::class)
        override fun accept(permission: Permission) {
            handlePermission(permission)
        }

        fun handlePermission(permission: Permission) {
            if (permission.granted) {
                Logger.log(" permission.granted")
                // `permission.name` is granted !
                val loadViewToBitmap = ShareUtil.createBitmap(activity, com.evrarel.tinyhabit.R.layout.share_punch) {
                    val tvTime: NeoSansCompatTextView = it.findViewById(R.id.tv_data)
                    tvTime.text = DateUtils.format(System.currentTimeMillis(), "yyyy.MM.dd")

                    // If no picture has loaded, the layout's own default image stays on the card.
                    val currentBitmap = punchDialog.currentBitmap
                    if (currentBitmap != null) {
                        val ivCard: RoundedImageView = it.findViewById(R.id.iv_card_pic)
                        ivCard.setImageBitmap(currentBitmap)
                    }

                    val tvPunchDes: AppCompatTextView = it.findViewById(R.id.tv_punch_des)
                    tvPunchDes.text = punchDialog.getString(R.string.punch_card_des,
                            punchDialog.habitName, punchDialog.punchCounts)
                }

                if (loadViewToBitmap != null) {
                    ShareUtil.shareBitmap(activity, loadViewToBitmap, appName)
                }
            } else if (permission.shouldShowRequestPermissionRationale) {
                Logger.log("shouldShowRequestPermissionRationale")
                // Denied permission without ask never again
            } else {
                Logger.log("no permission")
                // Denied permission with ask never again
            }
            // Runs after granted, rationale and permanent-denial results alike, so the dialog
            // closes even when nothing is shared.
            punchDialog.dismiss()
        }
    }
}
