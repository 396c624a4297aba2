/*
 * Fetches a URL as a UTF-8 string over HttpURLConnection and returns null on a non-200 response or
 * an IOException. openConnection sets up each connection with 30-second timeouts, caching,
 * redirect following and JSON headers. closeQuietly releases the reader afterwards.
 */
package com.evrarel.support.appstore.loader

import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object HttpFetcher {

    fun fetch(url: String): String? {
        var ret: String? = null

        var reader: BufferedReader?  = null
        try {
            val urlConnection = openConnection(url)
            // Only 200 counts, checked after redirects are followed; any other status, including
            // 204, leaves ret null and the body unread.
            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                reader = BufferedReader(InputStreamReader(urlConnection.inputStream, "UTF-8"))
                ret = reader.readText()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Runs on both success and failure; reader is still null when the status was not 200,
            // and closeQuietly skips it.
            closeQuietly(reader)
        }

        return ret
    }

    fun openConnection(url: String, requestMethod: String = "GET"): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        // 30 * 1000 = 30000 ms, so 30 seconds to connect and again for each read.
        conn.connectTimeout = 30 * 1000
        conn.readTimeout = 30 * 1000
        conn.requestMethod = requestMethod
        conn.useCaches = true
        conn.defaultUseCaches = true
        conn.allowUserInteraction = true
        conn.instanceFollowRedirects = true
        conn.doInput = true
        // A body is sent only by methods other than GET; with output on, GET would turn into POST.
        conn.doOutput = requestMethod != "GET"

        conn.setRequestProperty("connection", "Keep-Alive")
        conn.setRequestProperty("charset", "UTF-8")
        conn.setRequestProperty("content-type","application/json")

        return conn
    }

    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
