/*
 * Shows the completion card after a habit is punched. The habit name and punch count arrive as
 * fragment arguments; setupViews fills in the text and up to three share-app icons, and after the
 * first layout the card slides up into place. Clicks go through onClick to close the dialog,
 * refresh the inherited picture, or share. share asks for storage permission and hands the result
 * to PunchShareConsumer, which builds and sends the image and then dismisses the dialog. The
 * running animator is ended on pause, dismiss and detach, and detach also notifies the dismiss
 * listener.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.AppUtils
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.util.EventTracker
import com.evrarel.tinyhabit.util.Logger
import com.evrarel.tinyhabit.util.Preferences
import com.evrarel.tinyhabit.util.ShareUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class PunchDialog: NetPicDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Stores the count as a string under KEY_PUNCH_COUNTS, so setupViews reads it back with
         * getString; a null habitName is stored as is and becomes an empty string there.
         */
        fun newInstance(habitName: String?, punchCounts:Int):PunchDialog{
            val dialog = PunchDialog()
            val bundle = Bundle()
            bundle.putString("KEY_HABIT_NAME", habitName)
            bundle.putString("KEY_PUNCH_COUNTS", punchCounts.toString())
            dialog.arguments = bundle

            return dialog
        }
    }

    interface DismissListener{
        fun onDismiss()
    }

    /**
     * Called from onDetach, so it fires on every path that tears the dialog down, not only on the
     * close button.
     */
    private var dismissListener: DismissListener? = null
    /**
     * Holds the exact string from the arguments so PunchShareConsumer can put the same value into
     * the shared image; it stays empty until setupViews runs.
     */
    var punchCounts: String = ""
        private set
    /**
     * Holds the card slide-in animation once it has started. It is null before that, so the end()
     * calls in onPause, dismiss and onDetach do nothing.
     */
    var animator: Animator? = null

    /**
     * Returns the dialog so the call can be chained after newInstance.
     */
    fun setDismissListener(listener: DismissListener):PunchDialog{
        dismissListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_punch_first_time,container ,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies the popup animation style to the dialog window; the ?. chain skips it when there
        // is no dialog, window or attributes.
        dialog?.window?.attributes?.windowAnimations = R.style.popup_window_anim
        setupViews(view)
        // Runs after setupViews has read the arguments, and passes the card image, refresh button
        // and user-info views to the inherited bindViews.
        bindViews(requireView().findViewById<RoundedImageView>(R.id.iv_card_pic),
                requireView().findViewById<ImageView>(R.id.iv_refresh),
                requireView().findViewById<AppCompatTextView>(R.id.tv_user_info))
        EventTracker.track(this, "punch_suc_pv")

        // 设置第一次完成某一个习惯的时间
        if(Preferences.getLong("KEY_FIRST_RATE_TIME", 0) == 0L) {
            // The default 0 means the key was never written, so only the first dialog records the
            // time and later ones leave it unchanged.
            Preferences.putLong("KEY_FIRST_RATE_TIME", System.currentTimeMillis())
        }
    }

    override fun onStart() {
        super.onStart()

        // Widens the window to the full display width with wrap-content height; if the activity,
        // window manager or display is missing, the window keeps its default size.
        dialog?.run {
            val dm = DisplayMetrics()
            val windowManager = activity?.windowManager
            val display = windowManager?.defaultDisplay
            if (activity != null && windowManager != null && display != null) {
                display.getMetrics(dm)
                dialog.window?.setLayout(dm.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

    }

    override fun onDetach() {
        super.onDetach()
        // Ending a ValueAnimator jumps it to its final value, so the card rests at translation 0
        // before the listener is told.
        animator?.end()
        dismissListener?.onDismiss()
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews(view: View) {
        requireView().findViewById<ImageView>(R.id.iv_refresh).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.iv_share_01).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.iv_share_02).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.iv_share_03).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.iv_share_04).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_share_tv).text = "- ${getString(R.string.share)} -"
        arguments?.run {
            habitName = getString("KEY_HABIT_NAME") ?: ""
            punchCounts = getString("KEY_PUNCH_COUNTS") ?: ""
            requireView().findViewById<AppCompatTextView>(R.id.tv_punch_des).text = getString(R.string.punch_card_des, habitName, punchCounts)
        }

        // Only the first three apps in the share list get an icon. Slot i gets app i's icon and
        // reveals the next slot's container, so with two apps rl_share_02 and rl_share_03 are
        // shown and rl_share_04 keeps its layout visibility.
        val list = ShareUtil.getSharePicAppList(activity)
        for(index in 0 until Math.min(list.size, 3)) {
            val appInfo = AppUtils.getAppInfo(list[index])
            // An app with no info or no icon is skipped, which also leaves the following container
            // unrevealed.
            appInfo?.let {
                appInfo.icon?.let { dra->
                    when(index){
                        0 -> {
                            requireView().findViewById<RoundedImageView>(R.id.iv_share_01).setImageDrawable(dra)
                            requireView().findViewById<RelativeLayout>(R.id.rl_share_02).visibility = View.VISIBLE
                        }
                        1 -> {
                            requireView().findViewById<RoundedImageView>(R.id.iv_share_02).setImageDrawable(dra)
                            // From the second app on, the previous slot's container gets the
                            // bg_medal_share background.
                            requireView().findViewById<RelativeLayout>(R.id.rl_share_02).setBackgroundResource(R.drawable.bg_medal_share)
                            requireView().findViewById<RelativeLayout>(R.id.rl_share_03).visibility = View.VISIBLE
                        }
                        2 -> {
                            requireView().findViewById<RelativeLayout>(R.id.rl_share_03).setBackgroundResource(R.drawable.bg_medal_share)
                            requireView().findViewById<RelativeLayout>(R.id.rl_share_04).visibility = View.VISIBLE
                            requireView().findViewById<RoundedImageView>(R.id.iv_share_03).setImageDrawable(dra)
                        }
                    }
                }
            }
        }

        // Waits for layout so the card height is known; the listener removes itself at its end, so
        // the slide-in is scheduled only once.
        requireView().findViewById<ConstraintLayout>(R.id.cl_card_punch).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // After 600 ms the card is shifted down by its own height and animated back to 0
                // over 400 ms on a decelerating curve; a 900 px card goes from 900f to 0f.
                requireView().findViewById<ConstraintLayout>(R.id.cl_card_punch).postDelayed({
                    view.findViewById<ConstraintLayout>(R.id.cl_card_punch).height.let { h->
                        view.findViewById<ConstraintLayout>(R.id.cl_card_punch).translationY = h.toFloat()
                        animator = ValueAnimator.ofFloat(h.toFloat(), 0f).apply {
                              duration = 400
                              addUpdateListener {
                                  (it?.animatedValue as? Float)?.let { f->
                                      this@PunchDialog.view?.findViewById<ConstraintLayout>(R.id.cl_card_punch)?.translationY = f
                                  }
                              }
                              interpolator = DecelerateInterpolator()
                          }

                        animator?.start()
                    }
                }, 600)

                requireView().findViewById<ConstraintLayout>(R.id.cl_card_punch).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onPause() {
        // Ending the animation here leaves the card at its resting position while the dialog is
        // paused.
        animator?.end()

        super.onPause()
    }

    override fun dismiss() {
        animator?.end()

        super.dismiss()
    }

    /**
     * Share slots 1 to 3 map to indexes 0 to 2 of a freshly fetched share list; slot 4 always
     * shares with an empty package name.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_close -> {
                dismiss()
            }

            R.id.iv_refresh -> {
                EventTracker.track(this, "punch_suc_refresh")
                refreshNetPic()
            }

            R.id.iv_share_01 ->{
                var pkgName: String
                // An index past the end of the list, or any other exception, falls back to an
                // empty name, which share() treats as the general share.
                try { pkgName = ShareUtil.getSharePicAppList(activity)[0] }catch (e: Exception){ pkgName = "" }

                share(pkgName)
            }

            R.id.iv_share_02 -> {
                var pkgName: String
                try { pkgName = ShareUtil.getSharePicAppList(activity)[1] }catch (e: Exception){ pkgName = "" }

                share(pkgName)
            }

            R.id.iv_share_03 -> {
                var pkgName: String
                try { pkgName = ShareUtil.getSharePicAppList(activity)[2] }catch (e: Exception){ pkgName = "" }

                share(pkgName)
            }

            R.id.iv_share_04 -> {
                share("")
            }
        }
    }

    /**
     * An empty package name is tracked as punch_suc_more, and any other as punch_suc_share with
     * the app name. When hostActivity is null, nothing happens after tracking.
     */
    private fun share(pkgName: String) {
        if(TextUtils.isEmpty(pkgName)){
            EventTracker.track(this, "punch_suc_more")
        }else {
            EventTracker.track(this, "punch_suc_share", "appname", pkgName)
        }

        val act = hostActivity
        if (act != null) {
            // requestEach emits one Permission for the single requested permission to
            // PunchShareConsumer, which shares and then dismisses; an error is logged and the
            // dialog is dismissed.
            RxPermissions(act).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(PunchShareConsumer(act, this, pkgName), object : Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            Logger.log(e)
                            dismiss()
                        }
                    })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
