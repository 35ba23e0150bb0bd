/*
 * Turns raw scan results into ScanHotspot entries for the owning WifiApManager. Each SSID that
 * decodeSsid accepts becomes an entry stamped with the current time. The list goes to
 * onScanResults, or null when nothing matched. Only EV_AP_SCANED events are handled; other types
 * are ignored.
 */
package dz.transfer.sdk.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

import dz.transfer.util.Logger;

class ScanMonitor extends NetworkMonitor
{
  final WifiApManager apManager;

  ScanMonitor(WifiApManager paramWifiApManager)
  {
    this.apManager = paramWifiApManager;
  }

  @Override
  public void onEvent(Context paramContext, WifiEvent paramWifiEvent)
  {
    if (paramWifiEvent.type == WifiEventType.EV_AP_SCANED)
    {
      List localList1 = paramWifiEvent.scanResults;
      // Null or empty results and a scan with no matching SSID all report null, never an empty
      // list.
      if ((localList1 != null) && (localList1.size() != 0))
      {
        List<ScanHotspot> localList2 = new ArrayList<>();
        for (ScanResult localScanResult : (List<ScanResult>)localList1)
        {
          String str1 = localScanResult.SSID;
          // decodeSsid returns null for SSIDs that fail to decode or lack the prefix, so ordinary
          // networks are skipped.
          String str2 = WifiApManager.decodeSsid(str1);
          if (str2 != null)
          {
            Logger.info("TTWifiApManager", "推推热点:" + localScanResult.SSID + " 名称:" + str2);
            ScanHotspot localScanHotspot = new ScanHotspot();
            localScanHotspot.ssid = str1;
            localScanHotspot.name = str2;
            localScanHotspot.time = System.currentTimeMillis();
            localList2.add(localScanHotspot);
          }
        }
        if (localList2.size() > 0)
          this.apManager.onScanResults(localList2);
        else
          this.apManager.onScanResults(null);
      }
      else
      {
        Logger.debug("TTWifiApManager", "没有扫描到热点");
        this.apManager.onScanResults(null);
      }
    }
  }
}
