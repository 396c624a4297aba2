/*
 * Sends bitmap put and get calls to SystemBitmapCache on Android O (API 26) and later, otherwise
 * to LruBitmapCache. The choice is fixed once, when the object is first used.
 */
package com.evrarel.cache.bitmap

import android.graphics.Bitmap
import android.os.Build
import com.evrarel.cache.lru.LruBitmapCache
import com.evrarel.cache.lru.SystemBitmapCache

object BitmapCacheRouter {

    private val useSystemCache = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun put(key: String, value: Bitmap) {
        if (useSystemCache) {
            SystemBitmapCache.put(key, value)
        } else {
            LruBitmapCache.put(key, value)
        }
    }

    fun get(key: String):Bitmap? {
        return if (useSystemCache) {
            SystemBitmapCache.get(key)
        } else {
            LruBitmapCache.get(key)
        }
    }

}
