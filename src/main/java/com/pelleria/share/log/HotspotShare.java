/*
 * Singleton that shares this app's own APK over a Wi-Fi hotspot and holds the process-wide state
 * of that share: the hotspot manager and the HTTP file server. startShare queues ShareStarter,
 * which starts the access point through ApCallback. On success, ApReadyTask calls
 * accessPrepareShare, which starts ApkFileServer on the local IP and reports (true, ssid,
 * address). stopShare shuts down whichever of the two exists. Failures along the way report
 * (false, "", "") to the same callback.
 */
package com.pelleria.share.log;

import android.content.Context;

import kotlin.text.StringsKt;

import com.pelleria.share.log.Logger;
import dz.http.ext.AsyncTaskRunner;
import fi.iki.elonen.NanoHTTPD;
import dz.transfer.sdk.wifi.WifiApManager;
import dz.transfer.sdk.wifi.WifiUtils;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class HotspotShare {
    /**
     * Only one server is tracked; each successful prepareShare replaces the reference.
     */
    private static NanoHTTPD fileServer;

    public static final String TAG;

    /**
     * Replaced by ShareStarter on each attempt and read by ApCallback and stopShare.
     */
    private static WifiApManager hotspotManager;

    public static final HotspotShare INSTANCE;

    /**
     * Refers to the same object as INSTANCE.
     */
    public static final HotspotShare SHARED;

    static {
        TAG = "ShareMe";
        INSTANCE = new HotspotShare();
        SHARED = INSTANCE;
    }

    private HotspotShare() {
    }

    /**
     * The argument is ignored; the method gives the other classes access to the private static
     * field.
     */
    public static final WifiApManager getHotspotManager(HotspotShare thisHotspotShare) {
        return hotspotManager;
    }

    private final void prepareShare(Context context, String apkPath, String ssid, Function3<Boolean, String, String, Unit> callback) throws IOException {
        String address;
        Ref.ObjectRef host2 = new Ref.ObjectRef();
        host2.element = WifiUtils.getLocalIpAddress(context);
        // A blank local address reports failure before any server is created.
        if (StringsKt.isBlank((String) host2.element)) {
            callback.invoke(false, "", "");
            Logger.error(TAG, "host not found");
            return;
        }
        // Port 0 asks the system for any free port; getListeningPort below returns the port that
        // was actually bound.
        fileServer = new ApkFileServer(apkPath, (String) host2.element, 0);
        NanoHTTPD fileServer2 = fileServer;
        if (fileServer2 == null) {
            Intrinsics.throwNpe();
        }
        // If binding fails, IOException propagates to ApReadyTask and the callback is not invoked.
        fileServer2.start();
        StringBuilder append = new StringBuilder().append("http://");
        NanoHTTPD fileServer3 = fileServer;
        if (fileServer3 == null) {
            Intrinsics.throwNpe();
        }
        address = append.append((String) host2.element).append(":").append(fileServer3.getListeningPort()).append("/t.apk").toString();
        Logger.debug(TAG, "ssid: " + ssid + " address: " + address);
        callback.invoke(true, ssid, address);
    }

    /**
     * Static bridge that lets ApReadyTask, a separate class, reach the private prepareShare.
     */
    public static final void accessPrepareShare(HotspotShare thisHotspotShare, Context context, String apkPath, String ssid, Function3 param) throws IOException {
        thisHotspotShare.prepareShare(context, apkPath, ssid, param);
    }

    public static final void setHotspotManager(HotspotShare thisHotspotShare, WifiApManager param) {
        hotspotManager = param;
    }

    public final String getTag() {
        return TAG;
    }

    /**
     * A null context or cb throws at once; the rest runs off the caller's thread through
     * AsyncTaskRunner.
     */
    public final void startShare(Context context, Function3<Boolean, String, String, Unit> cb) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(cb, "cb");
        Logger.debug("startShare", TAG);
        AsyncTaskRunner.instance.submit(new ShareStarter(context, cb));
    }

    /**
     * Either part may be missing and a null is skipped; neither field is cleared afterwards.
     */
    public final void stopShare() {
        WifiApManager wifiApManager = hotspotManager;
        if (wifiApManager != null) {
            wifiApManager.stopAp();
        }
        NanoHTTPD fileServer2 = fileServer;
        if (fileServer2 != null) {
            fileServer2.stop();
        }
    }
}
