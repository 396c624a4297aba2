/*
 * Shows a rating bar and keeps the most recent value. Tapping close or submit calls
 * setShowing(false), reports that value to the listener with a flag for which button was pressed,
 * and then dismisses the dialog.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.os.Bundle
import android.support.v7.widget.AppCompatRatingBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrarel.tinyhabit.R

class RateDialog : BaseDialogFragment(), View.OnClickListener {

    private var listener: RateListener? = null

    /**
     * Stays 0 if the user never moves the bar, so closing at once reports onRate(false, 0f).
     */
    private var rating: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.iv_close).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_submit).setOnClickListener(this)
        val rbRating = requireView().findViewById<AppCompatRatingBar>(R.id.rating)
        // Only the new value is kept, whether it came from the user or from code.
        rbRating.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            this.rating = rating
        }
    }

    fun setListener(listener: RateListener?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        // This runs on every click, before the listener is called, so the shared showing flag is
        // cleared even when no listener is set.
        BaseDialogFragment.setShowing(false)
        when (v?.id) {
            R.id.iv_close -> listener?.onRate(false, rating)
            R.id.tv_submit -> listener?.onRate(true, rating)
        }

        // Dismissal comes after the callback, so the listener runs while the dialog is still
        // attached.
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface RateListener {
        fun onRate(submitted: Boolean, rating: Float)
    }
}
