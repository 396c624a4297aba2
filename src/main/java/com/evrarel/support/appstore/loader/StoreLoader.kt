/*
 * Loads the store configuration from cached JSON first, then from the network, saving fresh JSON
 * back to the cache. parseConfig builds a StoreConfig of banners and groups of AppItem entries and
 * uses getLocalizedString for language-specific names. The callback gets the cached config when
 * one exists and otherwise gets the network result, which may be null.
 */
package com.evrarel.support.appstore.loader

import android.content.Context
import android.util.Log
import com.evrarel.support.appstore.R
import com.evrarel.support.appstore.model.AppGroup
import com.evrarel.support.appstore.model.AppItem
import com.evrarel.support.appstore.model.StoreConfig
import com.evrarel.support.appstore.util.AppStoreLinks
import com.evrarel.support.appstore.util.AppStorePrefs
import org.json.JSONException
import org.json.JSONObject

object StoreLoader {

    fun loadConfig(ctx: Context, domainUrl: String, callback: (StoreConfig?) -> Unit) {
        // 首先从缓存读取
        var isExists = false
        val json = AppStorePrefs.loadJson(ctx)
        // The cached text must parse as a JSON object; otherwise the network result is awaited
        // instead.
        if (json.isNotEmpty() && isJson(json)) {
            callback(parseConfig(ctx, json))
            isExists = true
        }

        // 从网络获取最新状态
        val storeUrl = AppStoreLinks.buildMatrixUrl(ctx, domainUrl)
        Log.e("StoreLoader", "storeUrl:$storeUrl")
        // Saving and parsing run on the background thread, and a fresh download refreshes the
        // cache even after a cached config was delivered.
        AsyncFetcher.fetch(storeUrl, {
            if (it != null && isJson(it)) {
                AppStorePrefs.saveJson(ctx, it)
                parseConfig(ctx, it)
            } else {
                null
            }
        }, {
            if (!isExists) {
                callback(it)
            }
        })
    }

    /**
     * Returns null if banners, groups, or a group's type or apps is missing or mistyped,
     * discarding whatever was already parsed.
     */
    private fun parseConfig(context: Context, ret: String?) : StoreConfig? {
        try {
            val config = StoreConfig()
            val root = JSONObject(ret)

            if (root.has("interval")) {
                // The interval is given in seconds and stored in milliseconds, so 5 becomes 5000L;
                // when it is absent, the default stays.
                config.interval = root.getInt("interval") * 1000L
            }

            val bannerArray = root.getJSONArray("banners")
            for (i in 0 until bannerArray.length()) {
                val appJson = bannerArray.getJSONObject(i)
                config.banners.add(parseAppItem(context, appJson))
            }

            val groupArray = root.getJSONArray("groups")
            for (i in 0 until groupArray.length()) {
                val groupJson = groupArray.getJSONObject(i)
                val group = AppGroup().apply {
                    type = groupJson.getInt("type")
                    name = getLocalizedString(context, groupJson, "name")
                    // An unnamed group falls back to a resource by type, 0 for apps and 1 for
                    // games; any other type keeps an empty name.
                    if (name.isEmpty()) {
                        if (type == 0) {
                            name = context.getString(R.string.group_apps)
                        } else if (type == 1) {
                            name = context.getString(R.string.group_games)
                        }
                    }
                }
                val appArray = groupJson.getJSONArray("apps")
                for (j in 0 until appArray.length()) {
                    val appJson = appArray.getJSONObject(j)
                    group.apps.add(parseAppItem(context, appJson))
                }
                config.groups.add(group)
            }

            return config

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns the value under key, replaced by key-<language_sys> when present; with "de", name-de
     * beats name. A missing plain key yields an empty string even if the suffixed key exists.
     */
    fun getLocalizedString(ctx: Context, json: JSONObject, key: String): String {
        if (!json.has(key)) return ""

        var ret = json.getString(key)

        val sysLang = ctx.getString(R.string.language_sys)
        val keyWithFlag = "$key-$sysLang"
        if (json.has(keyWithFlag)) {
            ret = json.getString(keyWithFlag)
        }

        return ret
    }

    /**
     * Only a JSON object passes; a top-level array or plain text returns false.
     */
    private fun isJson(content: String): Boolean {
        try {
            JSONObject(content)
            return true
        } catch (e: JSONException) {
        }

        return false
    }

    private fun parseAppItem(context: Context, json: JSONObject) : AppItem {
        val item = AppItem()
        item.name = getLocalizedString(context, json, "name")
        // Absent fields become empty strings or 0, so a missing size becomes an empty string, not
        // the model's 0.0 default.
        item.packageName = json.optString("package")
        item.icon = json.optString("icon")
        item.pic = json.optString("pic")
        item.price = json.optString("price")
        item.rate = json.optString("rate")
        item.size = json.optString("size")
        item.downloads = json.optString("downloads")
        item.type = json.optInt("type")
        item.isNew = json.optInt("isNew", 0)
        item.isInstalled = AppStoreLinks.isPackageInstalled(context, item.packageName)

        return item
    }
}
