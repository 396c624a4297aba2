/*
 * Downloads a URL on an AsyncTask worker thread, turns the body into T with the parser there, and
 * passes the result to the callback on the UI thread.
 */
package com.evrarel.support.appstore.loader

import android.annotation.SuppressLint
import android.os.AsyncTask

object AsyncFetcher {

    @SuppressLint("StaticFieldLeak")
    fun <T> fetch(url: String, parser: ((String?)->T?)?, callback: ((T?)->Unit)?) {
        val task = object : AsyncTask<Any, Any, Any>() {
            override fun doInBackground(vararg params: Any?): Any? {
                val retStr = HttpFetcher.fetch(url)
                // Without a parser there is nothing to hand to the callback
                return parser?.invoke(retStr)
            }

            override fun onPostExecute(result: Any?) {
                super.onPostExecute(result)

                callback?.invoke(result as T?)
            }
        }

        try {
            // If execute throws, the error is swallowed and the callback is never called.
            task.execute()
        } catch (ignore: Throwable) {}

    }

}
