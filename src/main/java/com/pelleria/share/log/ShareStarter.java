/*
 * Background task that starts a share. It finds the installed APK's path, picks a hotspot name,
 * installs an ApCallback as HotspotShare's manager and asks it to enable the access point. The
 * result arrives later through ApCallback.onApStateChanged; this class reports only the failures
 * it meets itself. It holds the caller's context and callback, which ApCallback and ApReadyTask
 * read back through their outer references.
 */
package com.pelleria.share.log;

import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.text.StringsKt;

import com.pelleria.share.log.Logger;
import dz.transfer.sdk.wifi.WifiApManager;

import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ShareStarter extends Lambda implements Function0 {
    final Context context;
    final Function3 callback;

    ShareStarter(Context context, Function3 callback) {
        super(0);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        shareApk();
        return Unit.INSTANCE;
    }

    public final void shareApk() {
        try {
            Context context = this.context;
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // sourceDir is the path of the installed base APK, and ApkFileServer serves that file
            // as it is.
            String apkPath = pm.getPackageInfo(packageName, 1).applicationInfo.sourceDir;
            // A blank path reports failure and returns before any hotspot work starts.
            if (StringsKt.isBlank(apkPath)) {
                Logger.error("apk path not found", HotspotShare.INSTANCE.getTag());
                this.callback.invoke(false, "", "");
                return;
            }
            Logger.debug(apkPath, HotspotShare.INSTANCE.getTag());
            // nextInt(10) yields 0 to 9, so the name is one of ten values, for example
            // "Transfer7".
            String ssid = "Transfer" + new Random().nextInt(10);
            // A new ApCallback replaces any earlier manager; it captures this task and the path so
            // that later steps can reach the callback.
            HotspotShare.setHotspotManager(HotspotShare.INSTANCE, new ApCallback(this, apkPath, this.context));
            Logger.debug("create ap: " + ssid, HotspotShare.INSTANCE.getTag());
            WifiApManager hotspotManager = HotspotShare.getHotspotManager(HotspotShare.INSTANCE);
            if (hotspotManager == null) {
                Intrinsics.throwNpe();
            }
            // Listening starts before enableAp is requested, and ApCallback stops it once a state
            // arrives.
            hotspotManager.startListening();
            WifiApManager hotspotManager2 = HotspotShare.getHotspotManager(HotspotShare.INSTANCE);
            if (hotspotManager2 == null) {
                Intrinsics.throwNpe();
            }
            hotspotManager2.enableAp(ssid, false);
        } catch (Exception e) {
            // Any failure up to the enableAp request ends in exactly one (false, "", "") callback.
            e.printStackTrace();
            // The message is logged only when it is non-null; the failure callback below runs in
            // either case.
            String message = e.getMessage();
            if (message != null) {
                Logger.debug(message, HotspotShare.INSTANCE.getTag());
            }
            this.callback.invoke(false, "", "");
        }
    }
}
