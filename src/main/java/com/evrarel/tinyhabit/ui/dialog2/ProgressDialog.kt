/*
 * Shows the dialog_progress layout in a Dialog that a tap outside the window does not dismiss.
 */
package com.evrarel.tinyhabit.ui.dialog2

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import com.evrarel.tinyhabit.R

class ProgressDialog(activity: Activity): Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        setCanceledOnTouchOutside(false)
    }
}
