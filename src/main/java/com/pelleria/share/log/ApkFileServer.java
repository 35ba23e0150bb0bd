/*
 * Embedded NanoHTTPD server that answers each request with the APK at apkPath, sent as a
 * fixed-length application/vnd.android.package-archive response. The request URI only chooses
 * which analytics event is logged before the file is streamed. HotspotShare creates it on the
 * device's local IP with port 0 and publishes the resulting address.
 */
package com.pelleria.share.log;

import com.pelleria.share.stats.Analytics;

import com.pelleria.share.log.Logger;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;

public final class ApkFileServer extends NanoHTTPD {
    final String apkPath;

    ApkFileServer(String apkPath, String hostname, int port) {
        super(hostname, port);
        this.apkPath = apkPath;
    }

    @Override
    public Response serve(IHTTPSession request) {
        try {
            boolean byQr;
            String qr;
            // A null request or a null URI counts as a connection by address.
            if (request != null) {
                qr = request.getUri();
                if (qr != null) {
                    // The path (t_qr.apk from the QR code) picks the analytics event only; both
                    // branches return the same file.
                    byQr = qr.contains("qr");
                } else {
                    byQr = false;
                }
            } else {
                byQr = false;
            }
            if (byQr) {
                Logger.debug("connect by qr", HotspotShare.INSTANCE.getTag());
                Analytics.statSimpleEvent("send_self_qr");
            } else {
                Logger.debug("connect by addr", HotspotShare.INSTANCE.getTag());
                Analytics.statSimpleEvent("send_self_addr");
            }
            // A new FileInputStream is opened for each request, and the length is read from the
            // file on disk at that moment to set the fixed response length.
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", new FileInputStream(this.apkPath), new File(this.apkPath).length());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
