/*
 * Builds and caches the app's storage paths under a folder on external storage. getAppRoot picks
 * the root once and keeps it in a static field. The save, preview and channel paths are each built
 * from that root on their first call and cached the same way, with an empty string meaning not yet
 * set. Any exception in these getters gives an empty string.
 */
package com.pelleria.share.settings;

import android.os.Environment;
import android.text.TextUtils;

import com.pelleria.share.log.Logger;

import java.io.File;

public class DeviceSettings {

	private static String cachedAppRoot = "";
	private static String cachedSavePath = "";
	private static String cachedPreviewPath = "";
    private static String cachedChannelPath = "";
	
	public static String appFolderName = "MoboShare";
	
	public static String getAppRoot() {
		try {
			Logger.logDebug("AppSetting", "getAppRoot prev:" + cachedAppRoot);
			if (!TextUtils.isEmpty(cachedAppRoot)) {
				return cachedAppRoot;
			}
			// If the external storage directory does not exist, a fixed /sdcard/ root is used, so
			// a root is still returned.
			File file = Environment.getExternalStorageDirectory();
			if (!file.exists()) {
				Logger.logDebug("AppSetting", "no sdcard");
				cachedAppRoot = "/sdcard/" + appFolderName;
			} else {
				cachedAppRoot = file.getPath() + "/" + appFolderName;
			}
			Logger.logDebug("AppSetting", "getAppRoot:" + cachedAppRoot);
			return cachedAppRoot;
		} catch (Exception e) {
		}
		return "";
	}
	
	/** Where the user's picture is kept; the app writes none. */
	public static String getAvatarPath() {
		return getAppRoot() + "/avatar.png";
	}

	public static String getSavePath() {
		try {
			if (TextUtils.isEmpty(cachedSavePath)) {
				// The trailing slash lets callers append a file name directly.
				cachedSavePath = getAppRoot() + "/file/";
	    	}
			Logger.logDebug("AppSetting", "save path:" + cachedSavePath);
	    	return cachedSavePath;
		} catch (Exception e) {
			
		}
		return "";
    }
    
    public static String getPreviewPath() {
        try {
            if (TextUtils.isEmpty(cachedPreviewPath)) {
                cachedPreviewPath = getAppRoot() + "/preview/";
            }
            Logger.logDebug("AppSetting", "save preview path:" + cachedPreviewPath);
            return cachedPreviewPath;
        } catch (Exception e) {

        }
        return "";
    }

    public static String getChannelSavePath() {
        try {
            if (TextUtils.isEmpty(cachedChannelPath)) {
            	cachedChannelPath = getAppRoot() + "/chan/";
            }
            Logger.logDebug("AppSetting", "channel save path:" + cachedChannelPath);
            return cachedChannelPath;
        } catch (Exception e) {

        }
        return "";
    }
}
