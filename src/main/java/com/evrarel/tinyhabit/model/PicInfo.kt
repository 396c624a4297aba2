/*
 * Gson fills these vars by reflection. The initial values remain only when a field is absent from
 * the JSON.
 */
package com.evrarel.tinyhabit.model

/**
 * One page of the photo search (GET /search/photos), read by Gson. Only the fields the app
 * uses are kept: each result's raw picture URL and its author's name.
 */
class PicInfo {
    var results: List<ResultsBean> = ArrayList()

    class ResultsBean {
        var urls: UrlsBean = UrlsBean()
        var user: UserBean = UserBean()

        class UrlsBean {
            var raw: String = ""
        }

        class UserBean {
            var name: String? = null
        }
    }
}
