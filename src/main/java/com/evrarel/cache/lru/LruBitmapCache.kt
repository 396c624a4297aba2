/*
 * Keeps bitmaps in one process-wide LruCache whose budget is a sixth of the maximum heap. Each
 * entry is counted by its byteCount, so the least recently used bitmaps are dropped once the total
 * bytes exceed the budget. put logs the key before storing it; get returns null on a miss. Every
 * eviction or replacement is logged through entryRemoved.
 */
package com.evrarel.cache.lru

import android.graphics.Bitmap
import android.support.v4.util.LruCache
import com.evrarel.tinyhabit.util.Logger

object LruBitmapCache {
    private val maxSize = Runtime.getRuntime().maxMemory() / 6
    private val cache = SizedBitmapCache(maxSize.toInt())

    fun put(key: String, value: Bitmap) {
        Logger.log("DomoBitmapLruCache ==== put " + key)
        cache.put(key, value)
    }

    operator fun get(key: String): Bitmap? {
        return cache.get(key)
    }

    private class SizedBitmapCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {

        /**
         * The size must be in bytes to match the byte budget passed to the constructor.
         */
        override fun sizeOf(key: String, value: Bitmap): Int {
            return sizeOfBitmap(key, value)
        }

        override fun entryRemoved(evicted: Boolean, key: String, oldValue: Bitmap, newValue: Bitmap?) {
            logEntryRemoved(evicted, key, oldValue, newValue)
        }

        protected open fun sizeOfBitmap(key: String, value: Bitmap): Int {
            return value.byteCount
        }

        protected open fun logEntryRemoved(evicted: Boolean, key: String, oldValue: Bitmap, newValue: Bitmap?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            Logger.log("entryRemoved === ")
        }
    }
}
