package com.pelleria.share.log;

import android.content.Context;
import android.os.Build;

/**
 * Reads only the context's package name and static Build fields, so any Context will do.
 */
public class BuildInfo {
    /**
     * One line naming the package and the device build it runs on, e.g.
     * "com.pelleria.share on Pixel 8, Android 15 (API 35)".
     */
    public static String describe(Context context) {
        return context.getPackageName() + " on " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
