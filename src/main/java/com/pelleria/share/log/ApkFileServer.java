package com.pelleria.share.log;

import kotlin.text.StringsKt;

import com.pelleria.share.stats.Analytics;

import com.pelleria.share.log.Logger;
import dz.transfer.core.net.Endpoint;
import dz.transfer.core.net.FileServer;
import dz.transfer.core.net.Method;
import dz.transfer.core.net.Request;
import dz.transfer.core.net.SessionConfig;

import java.io.FileInputStream;
import java.util.Map;

/**
 * Serves the APK at apkPath for every request, whatever the path, headers or method.
 */
public final class ApkFileServer extends FileServer {
    final String apkPath;

    ApkFileServer(String apkPath, String hostname, int port) {
        super(hostname, port);
        this.apkPath = apkPath;
    }

    @Override
    public Endpoint serve(Request request, String type, Method method, Map headers, Map parms, Map files) {
        try {
            boolean byQr;
            String qr;
            if (request != null) {
                qr = request.getQueryString();
                if (qr != null) {
                    // The query string picks the analytics event only; both branches return the
                    // same file.
                    byQr = StringsKt.contains((CharSequence) qr, (CharSequence) "qr", false);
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
            // A new stream is opened per request, so each download reads the file from the start.
            return new Endpoint(SessionConfig.OK, "application/vnd.android.package-archive", new FileInputStream(this.apkPath));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Lets checked exceptions such as FileNotFoundException leave serve() without being wrapped,
     * since the unchecked cast to T is never checked at runtime.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
