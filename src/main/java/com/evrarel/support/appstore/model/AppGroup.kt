/*
 * A typed, named list of app entries built from one JSON group.
 */
package com.evrarel.support.appstore.model

class AppGroup {
    var type = 0
    var name = ""

    val apps: ArrayList<AppItem> by lazy {
        arrayListOf<AppItem>()
    }
}
