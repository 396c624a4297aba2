/*
 * Keeps a single JSON string in a private SharedPreferences file. loadJson returns an empty string
 * when nothing has been saved yet.
 */
package com.evrarel.support.appstore.util

import android.content.Context

object AppStorePrefs {

    fun saveJson(ctx: Context, json: String) {
        val sp = ctx.getSharedPreferences("pref_evrarel_appstore", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("key_appstore_json", json)
        // apply writes to disk in the background, but a loadJson right after sees the new value.
        editor.apply()
    }

    fun loadJson(ctx: Context): String {
        val sp = ctx.getSharedPreferences("pref_evrarel_appstore", Context.MODE_PRIVATE)
        return sp.getString("key_appstore_json", "") ?: ""
    }

}
