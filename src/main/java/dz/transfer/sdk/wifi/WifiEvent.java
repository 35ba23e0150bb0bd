/*
 * Carries one Wi-Fi broadcast outcome to NetworkMonitor.onEvent: its type, whether it is the first
 * of its kind since listening began, and optionally an SSID in a Bundle or raw scan results.
 */
package dz.transfer.sdk.wifi;

import android.os.Bundle;

import java.util.List;

public class WifiEvent
{
  public List scanResults;
  public Bundle extras;
  public WifiEventType type;
  public boolean initial;

  public WifiEvent(WifiEventType paramWifiEventType, String paramString, boolean paramBoolean)
  {
    this(paramWifiEventType, paramBoolean);
    Bundle localBundle = new Bundle();
    this.extras = localBundle;
    localBundle.putString("ssid", paramString);
  }

  public WifiEvent(WifiEventType paramWifiEventType, boolean paramBoolean)
  {
    this.type = paramWifiEventType;
    this.initial = paramBoolean;
  }

  public String getSsid()
  {
    // Events built without an SSID have no Bundle, so this returns null for them.
    if (this.extras == null)
      return null;
    return this.extras.getString("ssid");
  }
}
