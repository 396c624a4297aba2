/*
 * Shows a cancelable login prompt with a login row and a close icon, logging an analytics event
 * and reporting the choice to a listener. onViewCreated makes this fragment the click handler for
 * both views. In onClick, each branch dismisses, logs its event, then calls the listener set by
 * setListener with true for the login row or false for the close icon.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.util.EventTracker

class LoginDialog : BaseDialogFragment(), View.OnClickListener {

    interface LoginListener {
        fun onResult(result: Boolean)
    }

    private var listener: LoginListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)

    }

    @SuppressLint("SetTextI18n")
    private fun setupViews(view: View) {
        // Clicks on the login row and the close icon both land in onClick, which tells them apart
        // by view id.
        requireView().findViewById<LinearLayout>(R.id.ll_login).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    fun setListener(clickListener: LoginListener) {
        this.listener = clickListener
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Tapping the login row dismisses the dialog before logging and notifying, so the
            // listener runs after the dismiss request.
            R.id.ll_login -> { dismiss(); EventTracker.logEvent(this, "more_login_google"); listener?.onResult(true) }
            R.id.iv_close -> { dismiss(); EventTracker.logEvent(this, "more_login_close"); listener?.onResult(false) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
