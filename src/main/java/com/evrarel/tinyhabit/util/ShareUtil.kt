package com.evrarel.tinyhabit.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import com.evrarel.tinyhabit.R
import java.io.File
import java.io.FileOutputStream

/**
 * Sharing a picture: the apps that take an image share, a layout rendered to a bitmap, and the
 * bitmap sent to one app or through the chooser.
 */
object ShareUtil {

    /**
     * Package names of the apps answering an ACTION_SEND intent for an image, in the order the package
     * manager lists them, each once. Empty without an activity.
     */
    fun getSharePicAppList(activity: Activity?): MutableList<String> {
        val list = ArrayList<String>()
        val pm = activity?.packageManager ?: return list
        val intent = Intent(Intent.ACTION_SEND).setType("image/*")
        for (info in pm.queryIntentActivities(intent, 0)) {
            val pkg = info.activityInfo.packageName
            if (!list.contains(pkg)) list.add(pkg)
        }
        return list
    }

    /**
     * Inflates layoutId, lets fill set its views, lays it out at the screen width with its own
     * height and draws it into a new bitmap. Returns null when that fails (e.g. zero height).
     */
    fun createBitmap(activity: Activity, layoutId: Int, fill: (View) -> Unit): Bitmap? {
        return try {
            val view = LayoutInflater.from(activity).inflate(layoutId, null)
            fill(view)
            val width = activity.resources.displayMetrics.widthPixels
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            bitmap
        } catch (e: Exception) {
            Logger.e(e)
            null
        }
    }

    /**
     * Saves the bitmap as a PNG in the cache dir (external when there is one) and sends it with
     * ACTION_SEND, as a content Uri of the app's FileProvider, to packageName, or through the chooser when packageName is empty.
     */
    fun shareBitmap(activity: Activity, bitmap: Bitmap, packageName: String) {
        try {
            val dir = File(activity.externalCacheDir ?: activity.cacheDir, "share")
            dir.mkdirs()
            val file = File(dir, "share_pic.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            val intent = Intent(Intent.ACTION_SEND)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (packageName.isEmpty()) {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
            } else {
                activity.startActivity(intent.setPackage(packageName))
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
    }
}
