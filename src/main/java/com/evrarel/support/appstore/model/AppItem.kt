package com.evrarel.support.appstore.model

/**
 * One store entry; isInstalled holds whether the package was installed when the entry was parsed.
 */
class AppItem {

    /** app 名称  */
    var name = ""
    /** app 包名  */
    var packageName = ""
    /** 应用图标地址  */
    var icon = ""
    /** 应用大图地址  */
    var pic = ""
    /** app 价格  */
    var price = ""
    /** 星级评分  */
    var rate = ""
    /** app 大小  */
    var size = "0.0"
    /** app 下载量  */
    var downloads = ""
    /** 应用类型  */
    var type = 0

    /** 是否新上架  */
    var isNew = 0

    /** 是否已安装  */
    var isInstalled = false
}
