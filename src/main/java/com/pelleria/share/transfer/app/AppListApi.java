package com.pelleria.share.transfer.app;

import b.b.a.a_2;
import b.b.a.b_2;
import app.text.internal.g;
import app.text.internal.k;

import com.pelleria.share.TransferApplication;
import com.pelleria.share.TransferCounters;
import com.pelleria.share.locale.RegionUtils;
import com.pelleria.share.log.PackageUtils;

import dz.http.ext.HttpLog;
import dz.http.ext.StringHttpKt;

/**
 * 应用转移相关的接口文件
 */
public final class AppListApi {


    public static final AppListApi INSTANCE = new AppListApi();
    private AppListApi() {

    }

    public static final String TAG = "AppApi";

    public final String getTag() {
       return TAG;
    }


    public final void fetchAppList(LoadMoreContext more, b_2 callback) {
        // Both arguments are checked for null before the request is built.
        g.b(more, "more");
        g.b(callback, "callback");
      final String router = "http://androidapp.baidu.com/index.php/Du/GetApplist";
        String country = RegionUtils.getCountry(TransferApplication.Companion.getContext());
        HttpLog.debug("country is : " + country, TAG);
        // The picsize parameter is taken from TransferCounters.totalCount.
        int picSize = TransferCounters.totalCount;

        // The start and limit values come from the paging context, and the region comes from the
        // device's country.
        String reqParam = "?product=transfer&start="
                    + more.getManualPos()
                    + "&limit="
                    + more.getLimit()
                    + "&region="
                    + country;

            String version = "&picsize="
                    + picSize
                    + "&ver="
                    + PackageUtils.getVersionCode(TransferApplication.Companion.getContext());

        String url = router + reqParam + version;
        HttpLog.debug(url, TAG);

        // The failure callback is kept in the holder and the response callback is also given that
        // holder.
        final k holder = new k();
        final FailureCallback function = new FailureCallback(callback);
        holder.a = (a_2) function;

        // The trailing 6 is a default-argument mask for the two nulls passed before it.
        StringHttpKt.httpGet(url, (b_2) new ResponseCallback(holder, more, callback), null, null, 6);
    }


}
