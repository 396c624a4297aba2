/*
 * Keeps picture info and picture URLs in memory, keyed by card name, and hands bitmaps keyed by
 * image URL to BitmapCacheRouter. A caller can pass getPicUrl's nullable result straight into
 * getBitmap. The two maps have no locking, and putting the same key again replaces the earlier
 * value.
 */
package com.evrarel.tinyhabit.data

import android.graphics.Bitmap

import com.evrarel.cache.bitmap.BitmapCacheRouter
import com.evrarel.tinyhabit.model.PicInfo

import java.util.HashMap

/**
 * 管理app的图像内存缓存的全局类
 */
object ImageCache {
    private val picInfoMap = HashMap<String, PicInfo>()
    private val picUrlMap = HashMap<String, String>()

    fun putPicInfo(cardName: String, picInfo: PicInfo) {
        picInfoMap[cardName] = picInfo
    }

    fun getPicInfo(cardName: String): PicInfo? {
        return picInfoMap[cardName]
    }

    fun putPicUrl(cardName: String, picUrl: String) {
        picUrlMap[cardName] = picUrl
    }

    fun getPicUrl(cardName: String): String? {
        return picUrlMap[cardName]
    }

    fun putBitmap(imageUrl: String, bitmap: Bitmap) {
        BitmapCacheRouter.put(imageUrl, bitmap)
    }

    fun getBitmap(imageUrl: String?): Bitmap? {
        // A null URL skips the router lookup and returns null.
        imageUrl?.also {
            return BitmapCacheRouter.get(it)
        }
        return null
    }
}
