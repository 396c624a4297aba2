package com.evrarel.tinyhabit.util

/**
 * Short forms of the util objects' calls, for code that reads better without the object name.
 */

/**
 * A new unique id (a random UUID as text).
 */
fun generateId(): String = EventTracker.generateUuid()

fun log(msg: String) = Logger.log(msg)

fun logException(e: Throwable) = Logger.logException(e)

/**
 * Tracks an event with no source, e.g. trackEvent("home_store") or
 * trackEvent("punch_share_share", "appname", name).
 */
fun trackEvent(event: String, key: String? = null, value: Any? = null) = EventTracker.track(null, event, key, value)
