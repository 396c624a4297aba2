/*
 * Shows a cancelable yes/no prompt whose message and button labels come from the arguments Bundle
 * filled by newInstance, and reports the tapped button to a listener. onViewCreated calls
 * setupViews, which wires both buttons to this fragment and copies the stored strings into the
 * text views. A listener attached with setListener before a tap receives true for confirm and
 * false for cancel; onClick dismisses first, then calls it.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.ui.widget.NeoSansCompatTextView

class ConfirmDialog : BaseDialogFragment(), View.OnClickListener {

    companion object {

        /**
         * des may be null, but setupViews then dismisses the dialog right away, so callers need a
         * non-empty message for it to stay shown.
         */
        fun newInstance(des: String?, confirmStr: String, cancelStr: String): ConfirmDialog {
            return ConfirmDialog().also {
                it.arguments = Bundle().apply {
                    putString("KEY_DES", des)
                    putString("KEY_CONFIRM", confirmStr)
                    putString("KEY_CANCEL", cancelStr)
                }
            }
        }
    }

    interface ConfirmListener {
        fun onResult(result: Boolean)
    }

    private var listener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<NeoSansCompatTextView>(R.id.tv_confirm).setOnClickListener(this)
        requireView().findViewById<NeoSansCompatTextView>(R.id.tv_cancel).setOnClickListener(this)

        // Missing arguments or a null or empty message close the dialog before any text is set,
        // after both click listeners are already attached.
        arguments.let {
            if (it == null) {
                dismiss()
                return
            }

            val desText = it.getString("KEY_DES")
            if (desText.isNullOrEmpty()) {
                dismiss()
                return
            }
            val confirmText = it.getString("KEY_CONFIRM")
            val cancelText = it.getString("KEY_CANCEL")

            requireView().findViewById<NeoSansCompatTextView>(R.id.tv_des).text = desText
            // An empty or missing label leaves the text the layout defines for that button.
            if (!confirmText.isNullOrEmpty()) {
                requireView().findViewById<NeoSansCompatTextView>(R.id.tv_confirm).text = confirmText
            }
            if (!cancelText.isNullOrEmpty()) {
                requireView().findViewById<NeoSansCompatTextView>(R.id.tv_cancel).text = cancelText
            }

        }

    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setListener(clickListener: ConfirmListener): ConfirmDialog {
        this.listener = clickListener
        return this
    }

    override fun onClick(v: View?) {
        dismiss()
        when(v?.id) {
            R.id.tv_confirm -> listener?.onResult(true)
            R.id.tv_cancel -> listener?.onResult(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
