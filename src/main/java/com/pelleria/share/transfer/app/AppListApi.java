/*
 * Singleton that builds the app-list request and hands the response to AppListResponseHandler.
 * fetchAppList reads its paging position and page size from a LoadMoreContext, adds the country
 * code, the picture size and the app version code, and issues an asynchronous GET. The callback is
 * passed on to both the response and failure handlers.
 */
package com.pelleria.share.transfer.app;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.pelleria.share.TransferApplication;
import com.pelleria.share.ScreenMetrics;
import com.pelleria.share.log.AppVersion;
import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.settings.CountryCode;

import dz.http.ext.LogExtensions;
import dz.http.ext.StringHttpKt;

/**
 * 应用转移相关的接口文件
 */
public final class AppListApi {


    /**
     * The only instance; the constructor is private.
     */
    public static final AppListApi INSTANCE = new AppListApi();
    private AppListApi() {

    }

    public static final String TAG = "AppApi";

    public final String getTag() {
       return TAG;
    }


    public final void fetchAppList(LoadMoreContext more, Function1 callback) {
        Intrinsics.checkParameterIsNotNull(more, "more");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
      // DeviceIds.onServer maps the base path to the server URL that is actually used.
      final String router = DeviceIds.onServer("http://androidapp.baidu.com/index.php/Du/GetApplist");
        String country = CountryCode.getCountryCode(TransferApplication.appContext);
        LogExtensions.logDebug("country is : " + country, TAG);
        // The picsize parameter is taken from ScreenMetrics.picSize.
        int picSize = ScreenMetrics.picSize;

        // The start position is manualPos, not defaultPos, e.g. manualPos 0 and limit 15 give
        // start=0&limit=15.
        String reqParam = "?product=transfer&start="
                    + more.getManualPos()
                    + "&limit="
                    + more.getLimit()
                    + "&region="
                    + country;

            String version = "&picsize="
                    + picSize
                    + "&ver="
                    + AppVersion.getVersionCode(TransferApplication.appContext);

        String url = router + reqParam + version;
        LogExtensions.logDebug(url, TAG);

        // The failure handler is wrapped in a Kotlin ObjectRef and given to the response handler,
        // so both share the same callback.
        final Ref.ObjectRef holder = new Ref.ObjectRef();
        holder.element = new AppListFailureHandler(callback);

        StringHttpKt.httpGet(url, new AppListResponseHandler(holder, more, callback), null, null);
    }


}
