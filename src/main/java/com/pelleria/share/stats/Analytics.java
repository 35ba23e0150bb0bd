/*
 * Reports usage events to Flurry, each tagged with the same common parameters: device id, manifest
 * channel and version name. Every stat method logs a debug line, builds a fresh map from
 * buildCommonParams, adds any event-specific values and calls FlurryAgent.logEvent.
 * statInstallOrUpgrade keeps the last reported version in Preferences, so install or upgrade is
 * sent once per version.
 */
package com.pelleria.share.stats;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.pelleria.share.TransferApplication;
import com.pelleria.share.log.AppVersion;
import com.pelleria.share.log.ChannelUtils;
import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.log.Logger;
import com.pelleria.share.settings.Preferences;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
	
	/**
	 * Each call reads the device id, channel and version anew. The device id is generated and
	 * stored the first time it is needed.
	 */
	public static Map buildCommonParams() {
		Map map = new HashMap();
		map.put("uuid", DeviceIds.getDeviceUuid(TransferApplication.appContext));
		String channel = ChannelUtils.getChannel(TransferApplication.appContext);
		map.put("channel", channel);
		String ver = AppVersion.getVersionName(TransferApplication.appContext);
		map.put("ver", ver);
		Logger.logDebug("FlurryEvents", "channel:" + channel + " ver:" + ver);
		return map;
	}

	public static void statToolbarSend(int count) {
		Logger.logDebug("FlurryEvents", "statToobarSend files:" + count);
		
		Map map = buildCommonParams();
		map.put("count", "" + count);
		FlurryAgent.logEvent("toobar_send", map);
	}
	
	public static void statSendInfo(int count, int app) {
		Logger.logDebug("FlurryEvents", "statSendInfo files:" + count + " result:" + app);
		
		Map map = buildCommonParams();
		// Both numbers are packed into one "count:app" string, so 3 files with app 1 gives "3:1".
		map.put("status", count + ":" + app);
		FlurryAgent.logEvent("send_files_info", map);
	}

    public static void statSideMenuClicked(String cls) {
        Logger.logDebug("FlurryEvents", "statSideMenuClicked eventId:" + cls);

        Map map = buildCommonParams();
        FlurryAgent.logEvent(cls, map);
    }

	public static void statEvent(String event, String param, String paramVal) {
		Logger.logDebug("FlurryEvents", "statEvent:" + event + " key:" + param + " value:" + paramVal);
		
		Map map = buildCommonParams();
		// A param equal to a common key such as "channel" overwrites that common value in the map.
		map.put(param, paramVal);
		FlurryAgent.logEvent(event, map);
	}
    	
	public static void statPopupSendOrRecv(boolean send) {
		String str = send ? "popup_send_clicked" : "popup_recv_clicked";
        Logger.logDebug("FlurryEvents", "statPopupSendOrRecv:" + str);

        Map map = buildCommonParams();
        FlurryAgent.logEvent(str, map);
	}
	
	public static void statChangeName() {
        Logger.logDebug("FlurryEvents", "statChangeName");

		Map map = buildCommonParams();
        FlurryAgent.logEvent("menu_change_name", map);
	}
	
    public static void statSimpleEvent(String event) {
        Logger.logDebug("FlurryEvents", "statEvent:" + event);

        Map map = buildCommonParams();
        FlurryAgent.logEvent(event, map);
    }

	public static void statSearch() {
        Logger.logDebug("FlurryEvents", "statSearch");

		Map map = buildCommonParams();
        FlurryAgent.logEvent("search_count", map);
	}

    /**
     * An empty stored version means nothing has been reported yet, so "install" is sent. A stored
     * version that differs from the current one sends "upgrade". The current version is saved only
     * after sending, and an unchanged version sends nothing.
     */
    public static void statInstallOrUpgrade() {
        String lastVer = Preferences.getVerStat();
        String curVer = AppVersion.getVersionName(TransferApplication.appContext);

        if (TextUtils.isEmpty(lastVer)) {
            statSimpleEvent("install");
            Logger.logDebug("FlurryEvents", "stat install");
            Preferences.setVerStat(curVer);
        } else {
            if (!lastVer.equals(curVer)) {
                statSimpleEvent("upgrade");
                Logger.logDebug("FlurryEvents", "stat upgrade");
                Preferences.setVerStat(curVer);
            } else {
                Logger.logDebug("FlurryEvents", "statInstall Or Upgrade version no changed");
            }
        }
    }
}
