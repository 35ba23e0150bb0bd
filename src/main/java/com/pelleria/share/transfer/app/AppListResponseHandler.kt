/*
 * Turns the HTTP response for one page of the app list into AppInfo objects and hands them to the
 * callback, updating the shared LoadMoreContext paging state. A non-200 status, a blank body, a
 * nonzero retCode, or a missing or empty data array calls the failure handler. An exception while
 * parsing instead sends an empty list straight to the callback.
 */
package com.pelleria.share.transfer.app

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import dz.http.ext.HttpResult as HttpResponse
import dz.http.ext.LogExtensions.logDebug
import kotlin.jvm.internal.Ref

// The failure handler is read through a shared reference at call time, so a later reassignment is honoured.
internal class AppListResponseHandler(
        private val failure: Ref.ObjectRef<() -> Unit>,
        private val page: LoadMoreContext,
        private val callback: (List<AppInfo>) -> Unit) : ((HttpResponse) -> Unit) {

    override fun invoke(resp: HttpResponse) {
        if (resp.status != 200) {
            failure.element()
        } else if (resp.body.isNotBlank()) {
            try {
                val obj = JSON.parseObject(resp.body)
                if (obj.getInteger("retCode") != 0) {
                    failure.element()
                } else {
                    // hasMore is set before the data check, so a page with no entries still
                    // records whether more exist; a missing key counts as false.
                    page.isHasMore = obj.getBoolean("hasMore") ?: false
                    logDebug("has more: ${page.isHasMore}", AppListApi.TAG)

                    val jsonArray: JSONArray? = obj.getJSONArray("data")
                    if (jsonArray == null || jsonArray.size == 0) {
                        failure.element()
                    } else {
                        val mshowHotAppList = ArrayList<AppInfo>()
                        jsonArray.forEach { o ->
                            val jsonObject = (o as JSONObject)
                            val mShowHotAppInfo = AppInfo()
                            mShowHotAppInfo.packageName = jsonObject.getString("package") ?: ""
                            mShowHotAppInfo.summary = jsonObject.getString("sname") ?: ""
                            mShowHotAppInfo.setDownloadCount(jsonObject.getInteger("all_download") ?: 0)
                            mShowHotAppInfo.iconUrl = jsonObject.getString("icon") ?: ""
                            mShowHotAppInfo.setTitle(jsonObject.getString("packageid") ?: "")
                            // getFloatValue yields 0 for a missing size, so no null fallback is
                            // needed.
                            mShowHotAppInfo.sizeMb = jsonObject.getFloatValue("size")
                            mShowHotAppInfo.setDownloadUrl(jsonObject.getString("download_inner") ?: "")
                            mShowHotAppInfo.versionCode = jsonObject.getInteger("versioncode") ?: 0
                            mShowHotAppInfo.setVersion(jsonObject.getString("versionname") ?: "")
                            mshowHotAppList.add(mShowHotAppInfo)
                        }
                        // Advance the paging offset by one page.
                        page.manualPos += page.limit
                        try {
                            // Exceptions from the callback are caught here so the outer catch does
                            // not invoke the callback a second time with an empty list.
                            callback.invoke(mshowHotAppList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                logDebug("$e", AppListApi.TAG)
                callback.invoke(ArrayList())
            }
        } else {
            failure.element()
        }
    }
}
