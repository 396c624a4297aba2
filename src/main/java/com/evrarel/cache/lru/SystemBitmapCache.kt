/*
 * Process-wide bitmap store keyed by string; put and get pass straight through to one shared
 * LruCache.
 */
package com.evrarel.cache.lru

import android.graphics.Bitmap
import android.util.LruCache

/**
 * In-memory bitmap cache on the framework's LruCache, used by BitmapCacheRouter from sdk 26 on.
 * It holds up to an eighth of the heap, counted in bytes; the least recently used bitmaps go first.
 */
object SystemBitmapCache {
    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        // byteCount makes the limit bytes, not entries: a 256 MiB heap gives 32 MiB of bitmaps.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun put(key: String, value: Bitmap) {
        cache.put(key, value)
    }

    operator fun get(key: String): Bitmap? = cache.get(key)
}
