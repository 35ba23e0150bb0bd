/*
 * Requests one page of top-downloaded images, parses the JSON body into HotImage objects and
 * passes them to the callback with a success flag. The LoadMoreContext supplies the page and count
 * for the query. After a successful parse it receives the server's next page and has-more flag. A
 * blank body, a missing or empty data array, or any exception during parsing ends in the local
 * failure lambda, which reports false with an empty list.
 */
package com.pelleria.share.transfer.app

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelleria.share.TransferApplication
import com.pelleria.share.log.AppVersion
import com.pelleria.share.log.DeviceIds
import dz.http.ext.httpGet
import dz.http.ext.LogExtensions.logDebug

object ImageApi {
    fun fetchTopDownloads(context: LoadMoreContext, callback: (Boolean, ArrayList<HotImage>) -> Unit) {
        // manualPos goes in as the page number and limit as the count, together with the app's
        // version code.
        val url = DeviceIds.onServer("http://wallpaper.example/mobowp/topDownload?page=${
        context.manualPos}&count=${context.limit}&ver=${
        AppVersion.getVersionCode(TransferApplication.appContext)}")
        logDebug(url, "ImageApi")
        // Shared by every failure path, so each one reports the same false result with an empty
        // list.
        val failure = {
            val hotImageList = ArrayList<HotImage>()
            callback(false, hotImageList)
        }
        url.httpGet({ resp ->
            try {
                var hotImageResp: HotImagePage? = null
                // The response status is not checked, only whether the body has content.
                if (resp.body.isNotBlank()) {
                    hotImageResp = HotImagePage()
                    val jobj = JSON.parseObject(resp.body)
                    // fastjson's primitive getters return 0 or false for absent keys, so only the
                    // string fields need an empty-string fallback.
                    hotImageResp.setTotal(jobj.getIntValue("errorno"))
                    hotImageResp.setMessage(jobj.getString("errormsg") ?: "")
                    hotImageResp.isHasMore = jobj.getBooleanValue("hasmore")
                    hotImageResp.nextStart = jobj.getIntValue("nextPage")

                    val jsonArray = jobj.getJSONArray("data")
                    if ((jsonArray != null) && (jsonArray.size > 0)) {
                        // Builds the array in data order; a non-object element throws a
                        // ClassCastException, which ends in failure.
                        hotImageResp.apps = Array(jsonArray.size) { i ->
                            val hotImage = HotImage()
                            val jitem = jsonArray.get(i) as JSONObject
                            hotImage.setName(jitem.getString("id") ?: "")
                            hotImage.iconUrl = jitem.getString("thumbnail") ?: ""
                            hotImage.downloadUrl = jitem.getString("img") ?: ""
                            hotImage.setRating(jitem.getIntValue("like"))
                            hotImage.setInstalls(jitem.getIntValue("download"))
                            hotImage.setPackageName(jitem.getString("title") ?: "")
                            hotImage.setFileSize(jitem.getIntValue("width"))
                            hotImage.setFlags(jitem.getIntValue("height"))
                            hotImage.setMd5(jitem.getString("desc") ?: "")
                            hotImage.setReviewCount(jitem.getIntValue("yesterday_downlaod"))
                            hotImage.setRank(jitem.getIntValue("lastweek_download"))
                            hotImage
                        }
                    }
                }

                // apps is assigned only when data has entries, so an empty page is treated as a
                // failure and leaves the paging state unchanged.
                if ((hotImageResp != null) && (hotImageResp.apps != null)) {
                    // The server tells the next page to request.
                    context.manualPos = hotImageResp.nextStart
                    context.isHasMore = hotImageResp.isHasMore
                    try {
                        // Catching callback exceptions here keeps a failure call from following a
                        // success call.
                        callback(true, ArrayList(hotImageResp.apps!!.asList()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    logDebug("getHotImages failed, hotImageResp is null", "ImageApi")
                    failure()
                }
            } catch (e: Exception) {
                logDebug("getHotImages exp: $e", "ImageApi")
                failure()
            }
        })
    }
}
