package com.evrarel.tinyhabit.config

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads settings from the manifest's application meta-data.
 */
object MetaDataUtils {

    /**
     * The app-wall server's domain (meta-data APP_MAIN_DOMAIN), ending with a slash; empty when it
     * is not set.
     */
    fun getMainDomain(ctx: Context): String {
        return try {
            val info = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            info.metaData?.getString("APP_MAIN_DOMAIN") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
