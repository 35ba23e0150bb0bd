/*
 * Reads the app's distribution channel from the manifest meta-data and cleans it up so it can be
 * sent as a tracking value.
 */
package com.pelleria.share.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelleria.share.settings.DeviceSettings;

public class ChannelUtils {
	/**
	 * Both fields are computed when the class loads, so the first use of this class also resolves
	 * the app root through DeviceSettings.
	 */
	private static final String channelPath = DeviceSettings.getChannelSavePath();
	private static final String channelDirName = channelPath + "channel";

    public ChannelUtils() {
	}

    /**
     * Reads the "channel" manifest meta-data. Returns "unknown" when there is no meta-data bundle
     * or "channel" entry, or the package lookup fails.
     */
    public static String getChannel(Context context) {
        try {
        	ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo
                    (context.getPackageName(), PackageManager.GET_META_DATA);
        	if (appInfo.metaData != null) {
                return sanitizeChannel(appInfo.metaData.getString("channel"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "unknown";
    }

    /**
     * Null becomes "unknown". Otherwise the value is trimmed, anything over 64 characters is cut
     * to its first 63, and spaces, newlines and tabs become underscores, so " my chan " gives
     * "my_chan".
     */
    private static String sanitizeChannel(String c) {
        if (c == null)
            return "unknown";
        String channel = c.trim();
        if (channel.length() > 64)
            channel = channel.substring(0, 63);
        return channel.replaceAll("[ \n\t]", "_");

    }
}
