package com.evrarel.tinyhabit.util

import android.util.Log

/**
 * Writes to the Android log. Messages go out at debug level, exceptions at error level with
 * their stack trace; without a tag, AppEnvironment.logTag is used.
 */
object Logger {

    fun log(msg: String) {
        Log.d(AppEnvironment.logTag, msg)
    }

    fun log(e: Throwable) {
        Log.e(AppEnvironment.logTag, e.toString(), e)
    }

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun log(tag: String, e: Throwable) {
        Log.e(tag, e.toString(), e)
    }

    /**
     * A null e logs msg alone, at error level.
     */
    fun log(tag: String, msg: String, e: Throwable?) {
        Log.e(tag, msg, e)
    }

    fun d(msg: String) {
        log(msg)
    }

    fun d(tag: String, msg: String) {
        log(tag, msg)
    }

    fun e(e: Throwable) {
        log(e)
    }

    fun error(e: Throwable) {
        log(e)
    }

    fun logError(e: Throwable) {
        log(e)
    }

    fun logException(e: Throwable) {
        log(e)
    }
}
