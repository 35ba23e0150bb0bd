package dz.http.ext

import b.b.a.b_2
import com.c.a.a.a_2
import com.c.a.a.k
import com.pelleria.share.log.Logger
import org.apache.http.Header

private var TAG = "StringHttpExt"

private val httpClient = a_2()

/**
 * Headers and params are optional; a null header list is passed through as null.
 */
fun String.httpGet(callback: b_2, headers: ArrayList<Header>? = null, params: k? = null) {
    Logger.log(TAG, "httpGet:${this}")
    httpClient.a(null, this, headers?.toTypedArray(), params, ResponseHandler(callback))
}
