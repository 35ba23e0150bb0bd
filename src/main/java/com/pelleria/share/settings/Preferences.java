/*
 * Reads and writes the app's private "app_config" SharedPreferences. Each setter writes one key
 * and commits synchronously. Getters return false or an empty string when the key is absent. The
 * user name is also cached in a static field, and the version-stat pair uses the application
 * context held by TransferApplication instead of one that is passed in.
 */
package com.pelleria.share.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pelleria.share.TransferApplication;

public class Preferences {

	public static SharedPreferences getPrefs(final Context pContext) {
		return pContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public static void setRemindShowed(Context context, boolean b) {
		getPrefs(context).edit().putBoolean("remind_showed", b).commit();
	}

	public static boolean isRemindShowed(Context context) {
		return getPrefs(context).getBoolean("remind_showed", false);
	}

	public static void setHotShareDialogShowed(Context context, boolean b) {
		getPrefs(context).edit().putBoolean("hot_share_dialog_showed", b).commit();
	}

	public static boolean isHotShareDialogShowed(Context context) {
		return getPrefs(context).getBoolean("hot_share_dialog_showed", false);
	}

	public static void setGuid(Context context, String guid) {
		getPrefs(context).edit().putString("guid", guid).commit();
	}

	public static String getGuid(Context context) {
		return getPrefs(context).getString("guid", "");
	}

	public static void setUuid(Context context, String uuid) {
		getPrefs(context).edit().putString("uuid", uuid).commit();
	}

	public static String getUuid(Context context) {
		return getPrefs(context).getString("uuid", "");
	}

	/**
	 * Empty names are ignored, leaving both the stored name and the cache unchanged. A saved name
	 * also refreshes the cache, so getUserName returns it at once.
	 */
	public static void setUserName(Context context, String userName) {
		if (!TextUtils.isEmpty(userName)) {
			getPrefs(context).edit().putString("user_name", userName).commit();
		    cachedUserName = userName;
		}
	}

	private static String cachedUserName = "";
	/**
	 * With no stored name, the device model is used and cached, so later calls return it until
	 * setUserName stores a real name.
	 */
	public static String getUserName(Context context) {
		if (!TextUtils.isEmpty(cachedUserName)) {
			return cachedUserName;
		}
		String userName = getPrefs(context).getString("user_name", "");
		if (TextUtils.isEmpty(userName)) {
			userName = Build.MODEL;
		}
		cachedUserName = userName;
		return userName;
	}

	public static void setMmFile(Context context, String mmFile) {
		getPrefs(context).edit().putString("mm_file", mmFile).commit();
	}
	
	public static String getMmFile(Context context) {
		return getPrefs(context).getString("mm_file", "");
	}

    // Version name for which the install or upgrade event was last reported.
    public static void setVerStat(String ver) {
        // Relies on TransferApplication.appContext being set before either version-stat method is
        // called.
        getPrefs(TransferApplication.appContext).edit().putString("ver_stat", ver).commit();
    }

    public static String getVerStat() {
        return getPrefs(TransferApplication.appContext).getString("ver_stat", "");
    }
}
