/*
 * Base for the app's dialogs: it sets a transparent, title-less dialog theme and a window
 * animation, and stretches the dialog to the full display width when it starts. It also keeps one
 * `showing` flag in the companion object, shared by every instance of every subclass. `show` sets
 * that flag, and `dismiss` or `onDetach` clears it. While the flag is set, any further `show` call
 * returns without showing.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import com.evrarel.tinyhabit.R

open class BaseDialogFragment : DialogFragment() {
    /**
     * Assigned only in `onAttach`, from the fragment's `activity`; no shown code clears it.
     */
    private var attachedActivity: FragmentActivity? = null
    val hostActivity: FragmentActivity?
        get() = attachedActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in `onCreate`, before the dialog is built, so the theme applies to the dialog
        // window.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_Transparent_NoTitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.dialog_window_anim
    }

    /** The view made in onCreateView, which the dialogs read their views from; support 28's Fragment lacks it. */
    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        attachedActivity = activity
    }

    override fun dismiss() {
        // Clears the shared flag first so that a later `show` can go ahead, then dismisses without
        // throwing if the state has already been saved.
        showing = false
        super.dismissAllowingStateLoss()
    }

    override fun onDetach() {
        // Clears the flag also when the dialog goes away without calling `dismiss()`.
        showing = false
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()

        // Uses the null animation style while paused; `onViewCreated` restores the normal style
        // only when a new view is made.
        dialog?.window?.attributes?.windowAnimations = R.style.dialog_window_anim_null
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog ?: return
        val displayMetrics = DisplayMetrics()
        // `getMetrics` returns Unit, so this returns only when the activity, window manager or
        // display is null, and the themed layout then stays unchanged.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics) ?: return
        val width = displayMetrics.widthPixels
        // The width is the whole display in pixels, for example 1080 on a 1080-pixel-wide screen,
        // and the height wraps the content.
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun show(manager: FragmentManager, tag: String) {
        // only one dialog of this kind is shown at a time
        if (showing)
            return

        try {
            // A finishing activity skips showing; a null activity still goes on to `super.show`.
            if (null != activity && activity!!.isFinishing)
                return

            super.show(manager, tag)
            // Set only after `super.show` returns normally, so a thrown exception leaves the flag
            // false.
            showing = true
        }catch(e : Exception){

        }
    }


    companion object {
        /**
         * Process-wide, so one showing dialog of any subclass blocks all others.
         */
        private var showing = false

        fun setShowing(showing: Boolean) {
            Companion.showing = showing
        }
    }


}
