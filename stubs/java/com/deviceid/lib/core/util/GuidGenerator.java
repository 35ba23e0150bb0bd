package com.deviceid.lib.core.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the device-id library's GUID generator (not served): a UUID named from the
 * device's ANDROID_ID, or a random one when the device has none.
 */
public final class GuidGenerator {
    private GuidGenerator() {
    }

    public static String generate(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }
}
