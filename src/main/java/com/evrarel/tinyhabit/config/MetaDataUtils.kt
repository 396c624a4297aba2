/*
 * Looks up string values in the application's manifest meta-data through PackageManager, with one
 * lookup per call and no caching.
 */
package com.evrarel.tinyhabit.config

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads settings from the manifest's application meta-data.
 */
object MetaDataUtils {

    /**
     * The app-wall server's domain (meta-data APP_MAIN_DOMAIN), ending with a slash.
     */
    fun getMainDomain(ctx: Context): String = getString(ctx, "APP_MAIN_DOMAIN")

    /**
     * GET_META_DATA is required, since without it metaData is not filled in.
     */
    fun getString(ctx: Context, key: String): String =
            ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData.getString(key)
}
