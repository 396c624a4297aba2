package com.evrarel.tinyhabit.util

/**
 * Fixed facts about the running app.
 */
object AppEnvironment {
    /**
     * The tag of every log line the app writes through Logger.
     */
    const val logTag = "TinyHabit"
}
