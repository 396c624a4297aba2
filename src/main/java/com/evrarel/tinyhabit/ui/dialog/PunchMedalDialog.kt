/*
 * Shows a dialog that announces a medal earned for a habit and offers buttons to share it.
 * newInstance stores the habit name, count and medal level as arguments, and setupViews copies
 * them into fields and the layout. setupViews also fills up to three share slots with the icons of
 * apps from ShareUtil.getSharePicAppList, and each filled slot reveals the next one. A tap on a
 * share slot looks up that list again by index, logs an event and requests storage write
 * permission. SharePermissionConsumer then renders a share image from the dialog's fields, hands
 * it to ShareUtil and dismisses the dialog.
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
import android.widget.RelativeLayout
import com.blankj.utilcode.util.AppUtils
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.ui.firework.FireView
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.ShareUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlin.math.min

class PunchMedalDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Gets false on a close tap and true on an ll_login tap. The call is skipped while this is
     * null.
     */
    private var callback: ResultCallback? = null

    /**
     * These defaults stay in place when no arguments were supplied. Level 1 shows the junior
     * medal.
     */
    private var habitName = ""
    /**
     * Kept as text because newInstance stores the count as a string.
     */
    private var punchCounts = ""
    private var medalType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A back press or an outside touch dismisses the dialog without calling callback, since
        // only onClick reports a result.
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_punch_medal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.popup_window_anim
        setupViews(view)
        // setupViews has already loaded the fields from arguments, so the label joins the habit
        // name and level with an underscore. For example, habit "Read" at level 2 gives "Read_2".
        EventTracker.track(this, "win_obtain_medal_pv", "habitname_level", "$habitName${'_'}$medalType")
    }

    override fun onResume() {
        super.onResume()
        // FireView is looked up on each call rather than cached. It runs only while the dialog is
        // resumed.
        val fireView: FireView? = view?.findViewById(R.id.fireView)
        fireView?.start()
    }

    override fun onPause() {
        super.onPause()
        val fireView: FireView? = view?.findViewById(R.id.fireView)
        fireView?.stop()
    }

    override fun onDetach() {
        super.onDetach()
        val fireView: FireView? = view?.findViewById(R.id.fireView)
        fireView?.stop()
    }

    /**
     * 此处主要用来设置dialog显示大小
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            val dm = DisplayMetrics()
            // If the activity or its display is unavailable, this returns and the window keeps its
            // default size.
            activity?.windowManager?.defaultDisplay?.getMetrics(dm) ?: return
            val width = dm.widthPixels
            // Full screen width, with WRAP_CONTENT height.
            getWindow()?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews(view: View) {
        // requireView() is valid here because setupViews is called from onViewCreated, after the
        // view exists.
        val ivClose = requireView().findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener(this)

        val ivShare01 = requireView().findViewById<RoundedImageView>(R.id.iv_share_01)
        ivShare01.setOnClickListener(this)

        val ivShare02 = requireView().findViewById<RoundedImageView>(R.id.iv_share_02)
        ivShare02.setOnClickListener(this)

        val ivShare03 = requireView().findViewById<RoundedImageView>(R.id.iv_share_03)
        ivShare03.setOnClickListener(this)

        val ivShare04 = requireView().findViewById<RoundedImageView>(R.id.iv_share_04)
        ivShare04.setOnClickListener(this)

        // Without arguments, the fields keep their defaults and tv_punch_des keeps its layout
        // text.
        val argument = arguments
        if (argument != null) {
            habitName = argument.getString(KEY_HABIT_NAME, "")
            punchCounts = argument.getString(KEY_PUNCH_COUNTS, "")
            medalType = argument.getInt(KEY_MEDAL_TYPE, 1)
            val tvPunchDes = requireView().findViewById<AppCompatTextView>(R.id.tv_punch_des)
            // The format string takes the habit name first and the count second.
            tvPunchDes.text = getString(R.string.punch_card_medal_des, habitName, punchCounts)
        }

        // A level outside 1 to 4 leaves the medal text and image as the layout defines them.
        when (medalType) {
            1 -> {
                val tvMedal = requireView().findViewById<AppCompatTextView>(R.id.tv_medal)
                tvMedal.text = getString(R.string.junior)
                val ivMedal = requireView().findViewById<RoundedImageView>(R.id.iv_medal)
                ivMedal.setImageResource(R.drawable.pic_junior_colorful)
            }
            2 -> {
                val tvMedal = requireView().findViewById<AppCompatTextView>(R.id.tv_medal)
                tvMedal.text = getString(R.string.intermediate)
                val ivMedal = requireView().findViewById<RoundedImageView>(R.id.iv_medal)
                ivMedal.setImageResource(R.drawable.pic_intermediate_colorful)
            }
            3 -> {
                val tvMedal = requireView().findViewById<AppCompatTextView>(R.id.tv_medal)
                tvMedal.text = getString(R.string.senior)
                val ivMedal = requireView().findViewById<RoundedImageView>(R.id.iv_medal)
                ivMedal.setImageResource(R.drawable.pic_senior_colorful)
            }
            4 -> {
                val tvMedal = requireView().findViewById<AppCompatTextView>(R.id.tv_medal)
                tvMedal.text = getString(R.string.master)
                val ivMedal = requireView().findViewById<RoundedImageView>(R.id.iv_medal)
                ivMedal.setImageResource(R.drawable.pic_master_colorful)
            }
        }

        // The list holds package names, since each entry is passed to AppUtils.getAppInfo. At most
        // the first three are shown.
        val shareResolveInfos = ShareUtil.getSharePicAppList(activity)
        val count = min(shareResolveInfos.size, 3)
        for (i in 0 until count) {
            val appName = shareResolveInfos[i]
            val appInfo = AppUtils.getAppInfo(appName)
            val icon = appInfo?.icon
            // Each filled slot reveals the following container. For a list of two apps, i=0 puts
            // an icon in slot one and shows rl_share_02. Then i=1 puts an icon in slot two, clears
            // rl_share_02's background and shows rl_share_03. An app with no icon is skipped, so
            // nothing is revealed for it.
            if (icon != null) {
                if (i == 0) {
                    val roundedImageView = requireView().findViewById<RoundedImageView>(R.id.iv_share_01)
                    roundedImageView.setImageDrawable(icon)
                    val relativeLayout = requireView().findViewById<RelativeLayout>(R.id.rl_share_02)
                    relativeLayout.visibility = View.VISIBLE
                }
                if (i == 1) {
                    val roundedImageView = requireView().findViewById<RoundedImageView>(R.id.iv_share_02)
                    roundedImageView.setImageDrawable(icon)
                    val relativeLayout = requireView().findViewById<RelativeLayout>(R.id.rl_share_02)
                    relativeLayout.setBackgroundColor(Color.TRANSPARENT)
                    val relativeLayout03 = requireView().findViewById<RelativeLayout>(R.id.rl_share_03)
                    relativeLayout03.visibility = View.VISIBLE
                }
                // The third icon also reveals rl_share_04, which holds iv_share_04.
                if (i == 2) {
                    val relativeLayout = requireView().findViewById<RelativeLayout>(R.id.rl_share_03)
                    relativeLayout.setBackgroundColor(Color.TRANSPARENT)
                    val relativeLayout04 = requireView().findViewById<RelativeLayout>(R.id.rl_share_04)
                    relativeLayout04.visibility = View.VISIBLE
                    val roundedImageView = requireView().findViewById<RoundedImageView>(R.id.iv_share_03)
                    roundedImageView.setImageDrawable(icon)
                }
            }
        }
    }

    /**
     * Every share slot passes a package name to shareToApp, and close passes false to callback.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
                callback?.onResult(false)
            }
            R.id.ll_login -> {
                dismiss()
                callback?.onResult(true)
            }
            R.id.iv_share_01 -> {
                // The list is fetched again rather than cached. If fetching or indexing throws,
                // the name stays empty and shareToApp treats it like the iv_share_04 button.
                var packageName = ""
                try {
                    packageName = ShareUtil.getSharePicAppList(activity)[0]
                } catch (e: Exception) {

                }
                shareToApp(packageName)
            }
            R.id.iv_share_02 -> {
                var packageName = ""
                try {
                    packageName = ShareUtil.getSharePicAppList(activity)[1]
                } catch (e: Exception) {

                }
                shareToApp(packageName)
            }
            R.id.iv_share_03 -> {
                var packageName = ""
                try {
                    packageName = ShareUtil.getSharePicAppList(activity)[2]
                } catch (e: Exception) {

                }
                shareToApp(packageName)
            }
            R.id.iv_share_04 -> {
                // An empty package name is tracked as the "share more" event.
                shareToApp("")
            }
        }
    }

    private fun shareToApp(pkgName: String) {
        // Returns without tracking or requesting permission when hostActivity is null.
        val activity = hostActivity ?: return

        if (TextUtils.isEmpty(pkgName)) {
            EventTracker.track(this, "win_obtain_medal_share_more")
        } else {
            EventTracker.track(this, "win_obtain_medal_share", "appname", pkgName)
        }
        // requestEach emits one Permission result for each requested permission, here just the
        // one.
        val rxPermissions = RxPermissions(activity)
        rxPermissions
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(SharePermissionConsumer(activity, this, pkgName))
    }

    class SharePermissionConsumer(private val activity: FragmentActivity, private val fragment: PunchMedalDialog, private val appName: String) : Consumer<Permission> {

        /**
         * Only a granted result builds and shares the image. Both refusal branches do nothing. The
         * dialog is dismissed in every case.
         */
        override fun accept(permission: Permission) {

            when {
                permission.granted -> {
                    // createBitmap inflates the share layout and passes the view to this lambda to
                    // fill in. The lambda reads the dialog's fields, so it relies on setupViews
                    // having loaded them.
                    val bitmap = ShareUtil.createBitmap(activity, R.layout.share_punch_medal) { inflateView ->
                        val ivMedal = inflateView.findViewById<ImageView>(R.id.iv_medal)
                        // Unlike setupViews, any level outside 1 to 3 maps to the master medal
                        // here, including values above 4.
                        val medalRes = when (fragment.medalType) {
                            1 -> R.drawable.pic_junior_colorful
                            2 -> R.drawable.pic_intermediate_colorful
                            3 -> R.drawable.pic_senior_colorful
                            else -> R.drawable.pic_master_colorful
                        }
                        ivMedal.setImageResource(medalRes)

                        val tvMedal = inflateView.findViewById<AppCompatTextView>(R.id.tv_medal)
                        val medalName = when (fragment.medalType) {
                            1 -> fragment.getString(R.string.junior)
                            2 -> fragment.getString(R.string.intermediate)
                            3 -> fragment.getString(R.string.senior)
                            else -> fragment.getString(R.string.master)
                        }
                        tvMedal.text = medalName

                        val tvMedalDes = inflateView.findViewById<AppCompatTextView>(R.id.tv_medal_des)
                        // This uses punch_card_des, a separate string from the dialog's
                        // punch_card_medal_des, with the same name-then-count arguments.
                        tvMedalDes.text = fragment.getString(R.string.punch_card_des, fragment.habitName, fragment.punchCounts)

                        val tvMedalDes02 = inflateView.findViewById<AppCompatTextView>(R.id.tv_medal_des_02)
                        // INVISIBLE hides the text but keeps its space in the rendered image.
                        tvMedalDes02.visibility = View.INVISIBLE
                    }
                    // When createBitmap returns null, nothing is shared, but the dialog is still
                    // dismissed below.
                    if (bitmap != null) {
                        ShareUtil.shareBitmap(activity, bitmap, appName)
                    }
                }
                permission.shouldShowRequestPermissionRationale -> {
                }
                else -> {
                }
            }

            fragment.dismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * isLogin is true only from the ll_login branch of onClick.
     */
    interface ResultCallback {
        fun onResult(isLogin: Boolean)
    }

    companion object {

        /**
         * These keys are shared by newInstance, which writes them, and setupViews, which reads
         * them.
         */
        private const val KEY_HABIT_NAME = "KEY_HABIT_NAME"
        private const val KEY_PUNCH_COUNTS = "KEY_PUNCH_COUNTS"
        private const val KEY_MEDAL_TYPE = "KEY_MEDAL_TYPE"

        /**
         * The count is stored as a string, so 21 becomes "21". A null habitName reads back as ""
         * because getString returns its default for a null value.
         */
        fun newInstance(habitName: String?, punchCounts: Int, medalType: Int): PunchMedalDialog {
            val argument = Bundle()
            argument.putString(KEY_HABIT_NAME, habitName)
            argument.putInt(KEY_MEDAL_TYPE, medalType)
            argument.putString(KEY_PUNCH_COUNTS, "$punchCounts")
            return PunchMedalDialog().apply {
                arguments = argument
            }
        }
    }
}
