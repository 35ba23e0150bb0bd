/*
 * Reads this app's own version code and name from PackageManager and caches each one in a public
 * static field after the first successful lookup. Failed lookups return 0 or "" without caching,
 * so the next call tries again.
 */
package com.pelleria.share.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppVersion {
    private static volatile String cachedVersionName = null;

    private static final Object lock = new Object();
    public static int versionCode = -1;
    public static String versionName;

    public static int getVersionCode(Context context) {
        // -1 means not yet read; once a code is cached it is returned without touching the
        // Context.
        if (versionCode != -1) {
            return versionCode;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                versionCode = pinfo.versionCode;
                return versionCode;
            } else {
                // Returns 0 without caching, so the lookup repeats on the next call.
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        // A null or empty cached name counts as missing, so a package whose versionName is empty
        // is looked up again on every call.
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                // PackageInfo.versionName can be null; that null is returned and cached, and the
                // next call looks it up again.
                versionName = pinfo.versionName;
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}
