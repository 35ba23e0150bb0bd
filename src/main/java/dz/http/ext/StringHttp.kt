/*
 * Adds a GET extension to URL strings, sending each request through one shared AsyncHttpClient and
 * passing the result to the callback through ResponseHandler.
 */
package dz.http.ext

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.pelleria.share.log.Logger
import org.apache.http.Header

private var TAG = "StringHttpExt"

private val httpClient = AsyncHttpClient()

fun String.httpGet(callback: (HttpResult) -> Unit, headers: ArrayList<Header>? = null, params: RequestParams? = null) {
    Logger.log(TAG, "httpGet:${this}")
    httpClient.get(null, this, headers?.toTypedArray(), params, ResponseHandler(callback))
}
