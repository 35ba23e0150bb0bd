/*
 * Receives the broadcasts NetworkMonitor registered and turns each into a WifiEvent for that
 * monitor's onEvent. It handles Wi-Fi on/off, hotspot state, scan results and connectivity
 * changes. The monitor's apFirst, wifiFirst and connFirst flags are copied into each event's
 * initial field and cleared after the first dispatch of their kind. Hotspot state and SSID are
 * queried from WifiUtils when the broadcast arrives, not read from the intent.
 */
package dz.transfer.sdk.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import dz.transfer.util.Logger;

class WifiReceiver extends BroadcastReceiver
{
  final NetworkMonitor monitor;

  WifiReceiver(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }

  /**
   * Maps a WifiUtils AP state to an event type; a value matching none of the constants leaves the
   * type null, and the event is still dispatched with the hotspot SSID.
   */
  void handleApState(Context paramContext, int paramInt, String paramString)
  {
    WifiEventType localWifiEventType1 = null;
    if (paramInt == WifiUtils.AP_STATE_DISABLED)
    {
      Logger.info("TTNetworkMonitor", "ap_disabled");
      localWifiEventType1 = WifiEventType.EV_AP_CLOSED;
    }
    else if (paramInt == WifiUtils.AP_STATE_DISABLING)
    {
      Logger.info("TTNetworkMonitor", "ap_disabling");
      localWifiEventType1 = WifiEventType.EV_AP_CLOSING;
    }
    else if (paramInt == WifiUtils.AP_STATE_ENABLED)
    {
      Logger.info("TTNetworkMonitor", "ap_enabled");
      localWifiEventType1 = WifiEventType.EV_AP_CREATED;
    }
    else if (paramInt == WifiUtils.AP_STATE_ENABLING)
    {
      Logger.info("TTNetworkMonitor", "ap_enabling");
      localWifiEventType1 = WifiEventType.EV_AP_CREATEING;
    }
    else if ((paramInt == WifiUtils.AP_STATE_FAILED) || (paramInt == WifiUtils.AP_STATE_UNKNOWN))
    {
      Logger.debug("TTNetworkMonitor", "ap_failed or unknown");
      localWifiEventType1 = WifiEventType.EV_AP_FAILED;
    }
    // The flag is copied before dispatch and cleared after, so only the first AP event following
    // startListen has initial true.
    WifiEvent localWifiEvent = new WifiEvent(localWifiEventType1, paramString, this.monitor.apFirst);
    this.monitor.onEvent(paramContext, localWifiEvent);
    if (this.monitor.apFirst)
      this.monitor.apFirst = false;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if ("android.net.wifi.WIFI_STATE_CHANGED".equals(paramIntent.getAction()))
    {
      // A missing extra defaults to UNKNOWN and is reported like DISABLED; the ENABLING and
      // DISABLING states send nothing.
      int i = paramIntent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
      if (i == WifiManager.WIFI_STATE_ENABLED)
      {
        Logger.debug("TTNetworkMonitor", "WIFI_STATE_ENABLED");
        this.monitor.onEvent(paramContext, new WifiEvent(WifiEventType.EV_WIFI_ENABLE, this.monitor.wifiFirst));
        if (this.monitor.wifiFirst)
          this.monitor.wifiFirst = false;
      }
      else if ((i == WifiManager.WIFI_STATE_DISABLED) || (i == WifiManager.WIFI_STATE_UNKNOWN))
      {
        Logger.debug("TTNetworkMonitor", "WIFI_STATE_DISABLED");
        this.monitor.onEvent(paramContext, new WifiEvent(WifiEventType.EV_WIFI_DISABLE, this.monitor.wifiFirst));
        if (this.monitor.wifiFirst)
          this.monitor.wifiFirst = false;
      }
    }
    else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(paramIntent.getAction()))
    {
      try
      {
        // State and SSID come from WifiUtils, not from the intent; any exception, such as from a
        // null configuration, is logged and the broadcast is dropped.
        WifiConfiguration localWifiConfiguration = WifiUtils.getWifiApConfiguration(paramContext);
        String str = localWifiConfiguration.SSID;
        int state = WifiUtils.getWifiApState(paramContext);
        Logger.info("TTNetworkMonitor", "ap state chagned ssid:" + str + " state:" + state);
        handleApState(paramContext, state, str);
      }
      catch (Exception localException1)
      {
        Logger.error("TTNetworkMonitor", "ACITON_WIFI_AP_STATE_CHANGED exp:" + localException1.getMessage());
      }
    }
    else if ("android.net.wifi.SCAN_RESULTS".equals(paramIntent.getAction()))
    {
      WifiManager localWifiManager = (WifiManager)paramContext.getSystemService("wifi");
      // Scan events are always marked non-initial and use none of the first flags.
      WifiEvent localWifiEvent1 = new WifiEvent(WifiEventType.EV_AP_SCANED, false);
      List localList = localWifiManager.getScanResults();
      localWifiEvent1.scanResults = localList;
      this.monitor.onEvent(paramContext, localWifiEvent1);
    }
    else if (!"android.net.wifi.supplicant.STATE_CHANGE".equals(paramIntent.getAction())
        && "android.net.conn.CONNECTIVITY_CHANGE".equals(paramIntent.getAction()))
    {
      Logger.error("TTNetworkMonitor", "CONNECTIVITY_ACTION");
      ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
      NetworkInfo localNetworkInfo1 = localConnectivityManager.getActiveNetworkInfo();
      // No active network at all is reported as disconnected, tagged with whatever SSID WifiUtils
      // reports at that moment.
      if (localNetworkInfo1 == null)
      {
        Logger.error("TTNetworkMonitor", "CONNECTIVITY_ACTION no active network");
        WifiEvent localWifiEvent3 = new WifiEvent(WifiEventType.EV_WIFI_DISCONNECTED, WifiUtils.getConnectedSsid(paramContext), this.monitor.connFirst);
        this.monitor.onEvent(paramContext, localWifiEvent3);
        if (this.monitor.connFirst)
          this.monitor.connFirst = false;
      }
      else if ((localNetworkInfo1.getType() == ConnectivityManager.TYPE_WIFI) && (localNetworkInfo1.getState() == NetworkInfo.State.CONNECTED))
      {
        Logger.info("TTNetworkMonitor", "CONNECTIVITY_ACTION network wifi connected");
        WifiEvent localWifiEvent5 = new WifiEvent(WifiEventType.EV_WIFI_CONNECTED, WifiUtils.getConnectedSsid(paramContext), this.monitor.connFirst);
        this.monitor.onEvent(paramContext, localWifiEvent5);
        if (this.monitor.connFirst)
          this.monitor.connFirst = false;
      }
    }
  }
}
