/*
 * Receives the hotspot start result for one share attempt. It keeps the ShareStarter that began
 * the attempt, for its context and callback, and the path of the APK to serve. On success it hands
 * the SSID to ApReadyTask on the background runner; on failure it reports (false, "", "") to the
 * caller.
 */
package com.pelleria.share.log;

import android.content.Context;

import com.pelleria.share.log.Logger;
import dz.http.ext.AsyncTaskRunner;
import dz.transfer.sdk.wifi.WifiApManager;

import kotlin.jvm.internal.Intrinsics;

public final class ApCallback extends WifiApManager {
    final ShareStarter outer;
    final String apkPath;

    ApCallback(ShareStarter outer, String apkPath, Context context) {
        super(context);
        this.outer = outer;
        this.apkPath = apkPath;
    }

    @Override
    public void onApStateChanged(boolean state, String ssid) {
        Logger.debug("onApCreateFinished: " + state + " ssid: " + ssid, HotspotShare.INSTANCE.getTag());
        WifiApManager hotspotManager = HotspotShare.getHotspotManager(HotspotShare.INSTANCE);
        // The static manager in HotspotShare is this instance, set by ShareStarter before
        // listening began; a null value throws through Kotlin's Intrinsics.
        if (hotspotManager == null) {
            Intrinsics.throwNpe();
        }
        // Listening is stopped on both outcomes, which ends the startListening call that
        // ShareStarter made before enableAp.
        hotspotManager.stopListening();
        if (state) {
            AsyncTaskRunner.instance.submit(new ApReadyTask(this, ssid));
        } else {
            this.outer.callback.invoke(false, "", "");
        }
    }
}
