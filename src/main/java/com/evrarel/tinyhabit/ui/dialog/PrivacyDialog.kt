/*
 * Shows a non-cancelable consent prompt for the privacy policy, logging a view event when its view
 * is created and an agree event on confirm. setupViews makes this fragment the click handler for
 * confirm, cancel and the policy link, and underlines the link text through HTML. onClick
 * dismisses and reports true or false to the listener for confirm or cancel, while the policy link
 * leaves the dialog open and opens the policy page in WebComActivity.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.ui.activity.WebComActivity
import com.evrarel.tinyhabit.ui.widget.NeoSansCompatTextView
import com.evrarel.tinyhabit.util.EventTracker

class PrivacyDialog : BaseDialogFragment(), View.OnClickListener {

    interface PrivacyListener {
        fun onResult(result: Boolean)
    }

    private var listener: PrivacyListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches don't close it, so only the confirm or cancel button
        // can dismiss it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        EventTracker.logEvent(this, "policy_win_pv")

    }

    @SuppressLint("SetTextI18n")
    private fun setupViews(view: View) {
        requireView().findViewById<NeoSansCompatTextView>(R.id.tv_confirm).setOnClickListener(this)
        requireView().findViewById<NeoSansCompatTextView>(R.id.tv_cancel).setOnClickListener(this)
        requireView().findViewById<NeoSansCompatTextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        // The localized policy title is wrapped in u tags so Html.fromHtml renders it underlined.
        requireView().findViewById<NeoSansCompatTextView>(R.id.tv_privacy_policy).text = Html.fromHtml("<u>${getString(R.string.privacy_policy)}</u>")
    }

    fun setListener(clickListener: PrivacyListener) {
        this.listener = clickListener
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Cancel logs no event, unlike confirm.
            R.id.tv_cancel -> { dismiss(); listener?.onResult(false) }
            R.id.tv_confirm -> { dismiss(); EventTracker.logEvent(this, "policy_win_agree"); listener?.onResult(true) }
            // Skipped when the fragment has no activity, since activity is then null.
            R.id.tv_privacy_policy -> activity?.let { WebComActivity.start(it, getString(R.string.privacy_policy), "http://www.appmaker.example/best/privacy.html") }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
