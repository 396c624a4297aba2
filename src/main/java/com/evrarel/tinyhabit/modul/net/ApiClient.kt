package com.evrarel.tinyhabit.modul.net

import com.evrarel.tinyhabit.MyApp
import com.evrarel.tinyhabit.config.MetaDataUtils
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the photo-search service once. The base URL and the client id come from the manifest's
 * meta-data (PHOTO_API_BASE_URL, PHOTO_API_CLIENT_ID).
 */
object ApiClient {

    private var service: ApiService? = null

    fun getService(): ApiService {
        return service ?: Retrofit.Builder()
                .baseUrl(metaData("PHOTO_API_BASE_URL"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
                .also { service = it }
    }

    fun getClientId(): String = metaData("PHOTO_API_CLIENT_ID")

    private fun metaData(key: String) = MetaDataUtils.getString(MyApp.getApp(), key)
}
