package com.pelleria.share.transfer.app

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelleria.share.TransferApplication
import com.pelleria.share.log.AppVersion as AppUtils
import dz.http.ext.httpGet
import dz.http.ext.LogExtensionsKt.logDebug

object ImageApi {
    fun fetchTopDownloads(context: LoadMoreContext, callback: (Boolean, List<HotImage>) -> Unit) {
        val url = "http://wallpaper.example/mobowp/topDownload?page=${
        context.manualPos}&count=${context.limit}&ver=${
        AppUtils.getVersionCode(TransferApplication.appContext)}"
        logDebug(url, "ImageApi")
        val failure = {
            val hotImageList = ArrayList<HotImage>()
            callback(false, hotImageList)
        }
        url.httpGet { resp ->
            try {
                var hotImageResp: HotImageResp? = null
                if (resp.body.isNotBlank()) {
                    hotImageResp = HotImageResp()
                    val jobj = JSON.parseObject(resp.body)
                    hotImageResp.errorno = jobj.getIntValue("errorno")
                    hotImageResp.errormsg = jobj.getString("errormsg")
                    hotImageResp.hasmore = jobj.getBoolean("hasmore")
                    hotImageResp.nextPage = jobj.getIntValue("nextPage")

                    val jsonArray = jobj.getJSONArray("data")
                    if ((jsonArray != null) && (jsonArray.size > 0)) {
                        hotImageResp.data = Array(jsonArray.size) { i ->
                            val hotImage = HotImage()
                            val jitem = jsonArray.get(i) as JSONObject
                            hotImage.id = jitem.getString("id")
                            hotImage.thumbnail = jitem.getString("thumbnail")
                            hotImage.img = jitem.getString("img")
                            hotImage.like = jitem.getIntValue("like")
                            hotImage.download = jitem.getIntValue("download")
                            hotImage.title = jitem.getString("title")
                            hotImage.width = jitem.getIntValue("width")
                            hotImage.height = jitem.getIntValue("height")
                            hotImage.desc = jitem.getString("desc")
                            hotImage.yesterdayDownload = jitem.getIntValue("yesterday_downlaod")
                            hotImage.lastweekDownload = jitem.getIntValue("lastweek_download")
                            hotImage
                        }
                    }
                }

                if ((hotImageResp != null) && (hotImageResp!!.data != null)) {
                    // The server tells the next page to request.
                    context.manualPos = hotImageResp.nextPage
                    context.hasMore = hotImageResp.hasmore
                    try {
                        callback(true, hotImageResp.data!!.toList())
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
        }
    }
}
