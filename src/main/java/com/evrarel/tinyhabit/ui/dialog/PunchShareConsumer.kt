/*
 * Receives the result of the storage permission request that PunchDialog.share starts. When the
 * permission is granted, it fills the share_punch layout with the dialog's current picture, the
 * current date and the same punch description, then shares the result to the chosen app. In every
 * case it then dismisses the dialog.
 */
package com.evrarel.tinyhabit.ui.dialog

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatTextView
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.ui.widget.NeoSansCompatTextView
import com.evrarel.tinyhabit.util.DateUtils
import com.evrarel.tinyhabit.util.ShareUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

class PunchShareConsumer(private val activity: FragmentActivity,
                         private val dialog: PunchDialog,
                         private val appName: String) : Consumer<Permission> {
    override fun accept(permission: Permission) {
        onPermission(permission)
    }

    fun onPermission(permission: Permission) {
        if (permission.granted) {
            // Fills the share_punch views passed to the lambda; the share step runs only when
            // createBitmap returns non-null, and a null currentBitmap leaves the layout's own card
            // image.
            ShareUtil.createBitmap(activity, R.layout.share_punch) {
                dialog.currentBitmap?.let { bitmap ->
                    it.findViewById<RoundedImageView>(R.id.iv_card_pic).setImageBitmap(bitmap)
                }

                // Stamps the current time as year, month and day separated by dots.
                it.findViewById<NeoSansCompatTextView>(R.id.tv_data).text = DateUtils.format(System.currentTimeMillis(), "yyyy.MM.dd")
                it.findViewById<AppCompatTextView>(R.id.tv_punch_des).text = dialog.getString(R.string.punch_card_des, dialog.habitName, dialog.punchCounts)
            }?.run {
                ShareUtil.shareBitmap(activity, this, appName)
            }
        } else if (permission.shouldShowRequestPermissionRationale) {
            // Denied permission without ask never again
        } else {
            // Denied permission with ask never again
        }

        // Reached from the granted branch and both denied branches, so the dialog closes whatever
        // the user chose.
        dialog.dismiss()
    }
}
