/*
 * Parsed store settings: an interval in milliseconds (default 4000), banner entries and app
 * groups.
 */
package com.evrarel.support.appstore.model

class StoreConfig {
    var interval = 4000L

    val banners: ArrayList<AppItem> by lazy {
        arrayListOf<AppItem>()
    }

    val groups: ArrayList<AppGroup> by lazy {
        arrayListOf<AppGroup>()
    }

}
