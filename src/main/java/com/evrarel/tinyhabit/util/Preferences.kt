package com.evrarel.tinyhabit.util

import android.content.Context
import android.content.SharedPreferences
import com.evrarel.tinyhabit.MyApp

/**
 * The app's settings, kept by key in one SharedPreferences file. Writes are applied at once in
 * memory and saved to disk in the background.
 */
object Preferences {

    private const val FILE_NAME = "tinyhabit_preferences"

    private val prefs: SharedPreferences
        get() = MyApp.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Reads key as the type of default (Long, Int, Boolean, Float or String). A missing key, or a
     * value that is not of that type, gives default; a stored number is converted, so an Int
     * read as a Long is not lost.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        val value = prefs.all[key] ?: return default
        val result: Any? = when (default) {
            is Long -> (value as? Number)?.toLong()
            is Int -> (value as? Number)?.toInt()
            is Float -> (value as? Number)?.toFloat()
            is Boolean -> value as? Boolean
            is String -> value as? String
            else -> value
        }
        return (result ?: default) as T
    }

    /**
     * The string stored under key, or null when there is none.
     */
    fun get(key: String): String? {
        return prefs.all[key] as? String
    }

    /**
     * Stores value by its type (Long, Int, Boolean, Float, otherwise its text); null removes the
     * key.
     */
    fun <T> put(key: String, value: T) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean = get(key, default)

    fun getInt(key: String, default: Int): Int = get(key, default)

    fun getLong(key: String, default: Long): Long = get(key, default)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun putLong(key: String, value: Long) = put(key, value)
}
