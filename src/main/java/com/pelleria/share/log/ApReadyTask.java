/*
 * Continues a share once the access point reports success. It waits, then asks HotspotShare to
 * start the file server for the APK and report the SSID and download address through the caller's
 * original callback. invoke is the Function0 entry point that AsyncTaskRunner calls, and sendApk
 * does the work.
 */
package com.pelleria.share.log;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ApReadyTask extends Lambda implements Function0 {
    final ApCallback outer;
    final String ssid;

    ApReadyTask(ApCallback outer, String ssid) {
        super(0);
        this.outer = outer;
        this.ssid = ssid;
    }

    @Override
    public Object invoke() {
        sendApk();
        return Unit.INSTANCE;
    }

    public final void sendApk() {
        try {
            // Blocks this worker thread for five seconds before prepareShare looks up the local IP
            // address.
            Thread.sleep(5000);
            HotspotShare hotspotShare = HotspotShare.INSTANCE;
            Context context = this.outer.outer.context;
            String apkPath = this.outer.apkPath;
            Intrinsics.checkExpressionValueIsNotNull(apkPath, "apkPath");
            String ssid = this.ssid;
            if (ssid == null) {
                Intrinsics.throwNpe();
            }
            HotspotShare.accessPrepareShare(hotspotShare, context, apkPath, ssid, this.outer.outer.callback);
        } catch (Throwable th) {
            // The generic cast lets checked exceptions, such as InterruptedException from sleep or
            // IOException from starting the server, propagate unchanged without being declared or
            // wrapped; the callback is then not invoked.
            throw rethrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
