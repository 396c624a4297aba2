/*
 * Retrofit interface whose one call runs a photo search and returns an RxJava Observable of
 * PicInfo.
 */
package com.evrarel.tinyhabit.modul.net

import com.evrarel.tinyhabit.model.PicInfo

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    /**
     * Passing only word sends ApiClient.getClientId() as client_id, per_page 40 and page 1.
     */
    @GET("/search/photos")
    fun getPic(@Query("query") word: String,
               @Query("client_id") clientId: String = ApiClient.getClientId(),
               @Query("per_page") pageSize: Int = 40,
               @Query("page") pageNum: Int = 1
    ) : Observable<PicInfo>
}
