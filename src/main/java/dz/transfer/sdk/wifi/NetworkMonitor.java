/*
 * Registers one WifiReceiver for a chosen set of Wi-Fi broadcast actions, and that receiver passes
 * each result to onEvent as a WifiEvent. onEvent does nothing here; ScanMonitor overrides it, for
 * example. startListen and stopListen should be paired with the same Context. The three first
 * flags are set by startListen and then read and cleared by WifiReceiver.
 */
package dz.transfer.sdk.wifi;

import android.content.Context;
import android.content.IntentFilter;

import dz.transfer.util.Logger;

public class NetworkMonitor
{
  /**
   * Reset to true by each startListen; WifiReceiver marks the first AP, connectivity and Wi-Fi
   * state event after that as initial, then clears the matching flag.
   */
  boolean apFirst = true;
  boolean connFirst = true;
  /**
   * Makes a second startListen without a stopListen a no-op, so the receiver is not registered
   * twice; stopListen clears it.
   */
  private boolean listening = false;
  boolean wifiFirst = true;
  private WifiReceiver receiver;

  public void onEvent(Context paramContext, WifiEvent paramWifiEvent)
  {
  }

  public void startListen(Context paramContext, int paramInt)
  {
    Logger.debug("TTNetworkMonitor", "listen mode:" + paramInt + " mIsListening:" + this.listening + " this:" + hashCode());
    if (!this.listening)
    {
      // mode bits: 1 = wifi/connectivity, 2 = ap state, 4 = scan results
      boolean listenWifi = (paramInt & 0x1) == 1;
      // Example: mode 3 (binary 011) gives listenWifi and listenApState true and listenApScan
      // false; mode 4 selects scan results only.
      boolean listenApState = (paramInt & 0x2) == 2;
      boolean listenApScan = (paramInt & 0x4) == 4;
      this.wifiFirst = true;
      this.connFirst = true;
      this.apFirst = true;
      Logger.debug("TTNetworkMonitor", "listenWifi:" + listenWifi + " listenApState:" + listenApState + " listenApScan:" + listenApScan);
      IntentFilter localIntentFilter = new IntentFilter();
      if (listenWifi)
      {
        localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        localIntentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      }
      if (listenApState)
        localIntentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
      if (listenApScan)
        localIntentFilter.addAction("android.net.wifi.SCAN_RESULTS");
      // An existing receiver is reused; stopListen drops it, so a start after a stop builds a
      // fresh one.
      if (this.receiver == null)
        this.receiver = new WifiReceiver(this);
      paramContext.registerReceiver(this.receiver, localIntentFilter);
      this.listening = true;
    }
  }

  public void stopListen(Context paramContext)
  {
    Logger.debug("TTNetworkMonitor", "stopListen this:" + hashCode() + " wifiListener:" + this.receiver);
    if (this.receiver != null)
    {
      try
      {
        // unregisterReceiver throws when the receiver is not registered with this Context; that is
        // swallowed so the receiver and flag are still cleared below.
        paramContext.unregisterReceiver(this.receiver);
      }
      catch (Exception localException)
      {
      }
      this.receiver = null;
    }
    this.listening = false;
  }
}
