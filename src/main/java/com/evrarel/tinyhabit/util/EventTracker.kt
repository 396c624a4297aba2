package com.evrarel.tinyhabit.util

import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import com.evrarel.tinyhabit.MyApp
import java.util.UUID

/**
 * Usage events (no analytics service is attached: each event is written to the log), and a few
 * app-wide lookups the event code shares: ids, strings and colours.
 */
object EventTracker {

    /**
     * source is whoever reports the event; it is named in the log line only. key and value are
     * the event's one optional parameter.
     */
    fun track(source: Any?, event: String, key: String? = null, value: Any? = null) {
        val param = if (key != null) " $key=$value" else ""
        val from = source?.javaClass?.name ?: "-"
        Logger.log(AppEnvironment.logTag, "event $event$param ($from)")
    }

    /**
     * The same as track.
     */
    fun logEvent(source: Any?, event: String, key: String? = null, value: Any? = null) {
        track(source, event, key, value)
    }

    /**
     * A new random UUID as text, e.g. "3f2b6c1e-...".
     */
    fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }

    fun getString(@StringRes resId: Int): String {
        return MyApp.getApp().getString(resId)
    }

    /**
     * The colour value (ARGB) of a colour resource.
     */
    fun getColor(@ColorRes resId: Int): Int {
        return ContextCompat.getColor(MyApp.getApp(), resId)
    }

    /**
     * The main colour of a card colour resource, as an ARGB value to paint with.
     */
    fun primaryColorOf(@ColorRes colorRes: Int): Int {
        return getColor(colorRes)
    }
}
