/*
 * Drives both sides of a Wi-Fi link between devices. enableAp and stopAp turn this device into a
 * hotspot whose SSID can carry an encoded name. startScan and stopScan find such hotspots through
 * ScanMonitor, and connectAp and disconnectAp join or leave one as an open network. apState and
 * connState are package-visible state codes kept here, and results go out through the on*
 * callbacks, which are empty here. Station Wi-Fi is switched off before the hotspot starts and is
 * turned back on only if it was on before.
 */
package dz.transfer.sdk.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import dz.transfer.util.Base64Text;
import dz.transfer.util.Logger;

public class WifiApManager
{
  private Context context;
  private boolean listening = false;
  String apSsid = "";
  /**
   * AP state as used here: 0 starting, 1 on, 2 closing, 3 off; it starts at 3.
   */
  int apState = 3;
  String connSsid = "";
  /**
   * Client connection state: 0 connecting, 1 connected, 2 idle; it starts at 2.
   */
  int connState = 2;
  /**
   * Id from addNetwork for the network joined by connectAp, or -1; disconnectAp disables and
   * removes it.
   */
  private int networkId = -1;
  /**
   * Network the device was on before connectAp switched away, so disconnectAp can enable it again;
   * -1 when there was none.
   */
  private int previousNetworkId = -1;
  private boolean scanListening = false;
  private ScanMonitor scanMonitor;
  /**
   * Hotspot configuration built by enableAp and reused by stopAp to close the same hotspot.
   */
  WifiConfiguration savedConfig;
  private WifiApEventHandler wifiMonitor;
  /**
   * Whether station Wi-Fi was on when saveWifiState ran; restoreWifiState turns it back on only in
   * that case.
   */
  private boolean wifiWasEnabled = false;

  public WifiApManager(Context paramContext)
  {
    this.context = paramContext;
    this.scanMonitor = new ScanMonitor(this);
    this.wifiMonitor = new WifiApEventHandler(this);
  }

  // Returns the hotspot name if the decoded SSID carries the "MT - " prefix, otherwise null.
  public static String decodeSsid(String paramString)
  {
    String str = null;
    try
    {
      // Any exception while decoding yields null, so callers can just skip the SSID.
      byte[] arrayOfByte = Base64Text.decodeFromString(paramString);
      String localString = new String(arrayOfByte);
      paramString = localString;
    }
    catch (Exception localException)
    {
      return str;
    }
    // The prefix must start at index 0: a decoded "MT - Phone" gives "Phone", while "xMT - Phone"
    // gives null.
    if (paramString.indexOf("MT - ") == 0)
      str = paramString.substring("MT - ".length());
    return str;
  }

  /**
   * Turns the hotspot off with the given config, where a null config only logs an empty SSID. A
   * failing disable is only logged, so restoreWifiState still runs.
   */
  private void closeAp(Context paramContext, WifiConfiguration paramWifiConfiguration)
  {
    String str = paramWifiConfiguration == null ? "" : paramWifiConfiguration.SSID;
    Logger.debug("TTWifiApManager", "关闭AP config:" + paramWifiConfiguration + " ssid:" + str);
    try
    {
      WifiUtils.setWifiApEnabled(paramContext, paramWifiConfiguration, false);
    }
    catch (Exception localException)
    {
      Logger.error("TTWifiApManager", "close AP\u3000exp:" + localException.getMessage());
    }
    restoreWifiState(paramContext, WifiUtils.getWifiManager(paramContext));
  }

  // Prefixes the name with "MT - ", encodes it and cuts it to the 32 chars an SSID may hold.
  private String encodeApName(String paramString)
  {
    String str = "MT - " + paramString;
    try
    {
      str = Base64Text.encodeToString(str.getBytes());
    }
    catch (Exception localException)
    {
      // When encoding fails, the plain prefixed name is kept and is still length-checked below.
      Logger.error("TTWifiApManager", "encodeApName except:" + localException.getMessage());
      localException.printStackTrace();
    }
    // The cut applies to the encoded text, so for long names the tail of the encoding is lost and
    // decodeSsid later works on the shortened value.
    if (str.length() > 32)
    {
      Logger.debug("TTWifiApManager", "名字太长，截取");
      str = str.substring(0, 32);
    }
    Logger.debug("TTWifiApManager", "encodeApName before:" + paramString + " after:" + str + " length:" + str.length());
    return str;
  }

  /**
   * Must run before the hotspot starts: it records whether station Wi-Fi was on and switches it
   * off, and restoreWifiState depends on that recorded value.
   */
  private void saveWifiState(Context paramContext, WifiManager paramWifiManager)
  {
    this.wifiWasEnabled = WifiUtils.isWifiEnabled(paramContext);
    Logger.debug("TTWifiApManager", "保存网络状态 wifi已是否启用:" + this.wifiWasEnabled);
    if (this.wifiWasEnabled)
      paramWifiManager.setWifiEnabled(false);
  }

  /**
   * Returns 0 when a connection is already in progress, already up, or has just been started, and
   * -1 when the network cannot be added or enabled. A started attempt leaves connState at 0.
   */
  public int connectAp(Context paramContext, String paramString)
  {
    int i = 0;
    Logger.debug("TTWifiApManager", "connectAp :" + paramString);
    WifiManager localWifiManager = WifiUtils.getWifiManager(paramContext);
    // A call while connecting is ignored, whatever SSID it asks for.
    if (this.connState == 0)
    {
      Logger.debug("TTWifiApManager", "当前正在连接:" + this.connSsid);
      return i;
    }
    // Already connected to this SSID: networkId is refreshed from the live connection and success
    // is reported again.
    if ((this.connState == 1) && (this.connSsid.equals(paramString)))
    {
      Logger.debug("TTWifiApManager", "当前已连接:" + this.connSsid);
      this.networkId = localWifiManager.getConnectionInfo().getNetworkId();
      onConnectStateChanged(true, paramString);
      return i;
    }
    // Wi-Fi and AP-state broadcasts (mode 3) are listened to from here on.
    startListening();
    this.connSsid = paramString;
    String str1 = WifiUtils.getConnectedSsid(paramContext);
    Logger.debug("TTWifiApManager", "欲连接的ssid:" + paramString + " 当前ssid:" + str1);
    // The system already reports this SSID, so the state is adopted without adding a network.
    if ((str1 != null) && (str1.equals(paramString)))
    {
      Logger.debug("TTWifiApManager", "已经连接到指定热点了");
      this.connState = 1;
      this.networkId = localWifiManager.getConnectionInfo().getNetworkId();
      onConnectStateChanged(true, paramString);
      return i;
    }
    // The other network is remembered before it is disabled below, so disconnectAp can return to
    // it.
    if ((str1 != null) && (!str1.equals(paramString)))
    {
      WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
      this.previousNetworkId = localWifiInfo.getNetworkId();
    }
    this.connState = 0;
    // Sampled before the network changes so the add-failure path can restore station Wi-Fi to this
    // value.
    boolean bool = WifiUtils.isWifiEnabled(paramContext);
    localWifiManager.disableNetwork(localWifiManager.getConnectionInfo().getNetworkId());
    WifiConfiguration localWifiConfiguration = new WifiConfiguration();
    // WifiConfiguration expects the SSID in double quotes; the network is open, with no key
    // management.
    localWifiConfiguration.SSID = ("\"" + paramString + "\"");
    localWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
    localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    this.networkId = localWifiManager.addNetwork(localWifiConfiguration);
    Logger.debug("TTWifiApManager", "调用添加Network:" + paramString + " 返回 NetworkId：" + this.networkId);
    // addNetwork returns -1 on failure: the state is reset to idle, failure is reported, and Wi-Fi
    // is set back to its earlier state.
    if (this.networkId == -1)
    {
      Logger.debug("TTWifiApManager", "无法添加网络,之前是否开启wifi:" + bool);
      this.connState = 2;
      this.connSsid = "";
      onConnectStateChanged(false, null);
      WifiUtils.setWifiEnabled(paramContext, bool);
      return -1;
    }
    boolean enabled = localWifiManager.enableNetwork(this.networkId, true);
    Logger.debug("TTWifiApManager", "调用enableNetwork 返回:" + enabled);
    // An enableNetwork failure resets the state and returns -1, but unlike the add failure it
    // fires no callback.
    if (!enabled)
    {
      this.connState = 2;
      this.connSsid = "";
    }
    if (!enabled)
      i = -1;
    return i;
  }

  public void disconnectAp(Context paramContext)
  {
    Logger.debug("TTWifiApManager", "disconnectAp mNetworkId:" + this.networkId);
    // Acts only while connecting (0) or connected (1); when idle it touches no network.
    if ((this.connState != 1) && (this.connState != 0))
    {
      Logger.debug("TTWifiApManager", "没有连接过AP, 返回");
      return;
    }
    WifiManager localWifiManager = WifiUtils.getWifiManager(paramContext);
    boolean bool = localWifiManager.disableNetwork(this.networkId);
    Logger.debug("TTWifiApManager", "disableNetwork ret:" + bool);
    // The added network is removed from the saved configurations, not only disabled.
    localWifiManager.removeNetwork(this.networkId);
    if (this.previousNetworkId != -1)
    {
      Logger.debug("TTWifiApManager", "恢复之前连接的网络 id:" + this.previousNetworkId);
      localWifiManager.enableNetwork(this.previousNetworkId, true);
    }
    this.connState = 2;
  }

  /**
   * Returns -1 on empty input, a null Context, no hotspot support or a failed start. Returns 1
   * when the hotspot is already on with this SSID. Returns 0 while a start is in progress or after
   * one has been issued.
   */
  public int enableAp(String paramString, boolean paramBoolean)
  {
    int i = 0;
    Logger.debug("TTWifiApManager", "enable ap:" + paramString);
    Context localContext = this.context;
    if ((paramString == null) || (paramString.length() == 0) || (localContext == null))
    {
      onApStateChanged(false, null);
      return -1;
    }
    if (this.apState == 1)
    {
      Logger.info("TTWifiApManager", "已经开启");
      onApStateChanged(true, this.apSsid);
      return 1;
    }
    // A start already in progress is not repeated and reports nothing.
    if (this.apState == 0)
    {
      Logger.debug("TTWifiApManager", "正在开启");
      return i;
    }
    if (!WifiUtils.isWifiApSupported(localContext))
    {
      Logger.error("TTWifiApManager", "不支持Wifi ap");
      onApStateChanged(false, null);
      return -1;
    }
    // With encoding requested, the comparison below and apSsid both use the encoded SSID.
    if (paramBoolean)
      paramString = encodeApName(paramString);
    int j = WifiUtils.getWifiApState(localContext);
    // The system hotspot can be up regardless of apState. A matching SSID is adopted as on, while
    // a different one is closed first, which also restores station Wi-Fi before saveWifiState runs
    // again.
    if ((j == WifiUtils.AP_STATE_ENABLED) || (j == WifiUtils.AP_STATE_ENABLING))
    {
      WifiConfiguration localWifiConfiguration = WifiUtils.getWifiApConfiguration(localContext);
      String str = localWifiConfiguration.SSID;
      Logger.debug("TTWifiApManager", "当前wifi已经开启或者正在开启 欲开启ssid：" + paramString + " 当前ssid:" + str);
      if (paramString.equals(str))
      {
        Logger.debug("TTWifiApManager", "已经开启，不用重复开启");
        this.apState = 1;
        onApStateChanged(true, paramString);
        return 1;
      }
      Logger.debug("TTWifiApManager", "关闭当前ap");
      closeAp(localContext, WifiUtils.getWifiApConfiguration(localContext));
    }
    WifiManager localWifiManager = WifiUtils.getWifiManager(localContext);
    saveWifiState(localContext, localWifiManager);
    this.savedConfig = WifiUtils.createApConfiguration(paramString, false);
    WifiUtils.applyProfileFixes(this.savedConfig);
    boolean bool = WifiUtils.setWifiApEnabled(localContext, this.savedConfig, true);
    Logger.debug("TTWifiApManager", "调用打开AP，返回:" + bool);
    // Success only moves apState to 0 (starting) and calls no callback; failure restores station
    // Wi-Fi and sets 3.
    if (bool)
    {
      this.apSsid = paramString;
      this.apState = 0;
    }
    else
    {
      restoreWifiState(localContext, localWifiManager);
      this.apState = 3;
    }
    if (!bool)
      i = -1;
    return i;
  }

  public void reset()
  {
  }

  public void stopScan(Context paramContext)
  {
    Logger.debug("TTWifiApManager", "stopScan");
    this.scanListening = false;
    this.scanMonitor.stopListen(paramContext);
  }

  /**
   * Scan-result listening (mode 4) is registered once, but every call requests a new system scan;
   * results reach onScanResults through ScanMonitor.
   */
  public void startScan(Context paramContext)
  {
    Logger.debug("TTWifiApManager", "startScan");
    if (!this.scanListening)
    {
      Logger.debug("TTWifiApManager", "listen ap scan");
      this.scanMonitor.startListen(paramContext, 4);
      this.scanListening = true;
    }
    WifiUtils.getWifiManager(paramContext).startScan();
  }

  public void stopListening()
  {
    this.listening = false;
    this.wifiMonitor.stopListen(this.context);
  }

  public void startListening()
  {
    if (!this.listening)
    {
      this.listening = true;
      this.wifiMonitor.startListen(this.context, 3);
    }
  }

  public void stopAp()
  {
    Logger.debug("TTWifiApManager", "关闭推推ap");
    // Off (3) or closing (2) returns early; otherwise it closes with savedConfig, which is null if
    // enableAp never built one.
    if ((this.apState == 3) || (this.apState == 2))
    {
      Logger.debug("TTWifiApManager", "已经关闭或者正在关闭，return");
      return;
    }
    this.apState = 2;
    closeAp(this.context, this.savedConfig);
  }

  public boolean isApEnabled()
  {
    return this.apState == 1;
  }

  /**
   * These callbacks do nothing here; a subclass can override them to receive scan, connection and
   * AP results.
   */
  public void onScanResults(List<ScanHotspot> paramList)
  {
  }

  public void onConnectStateChanged(boolean paramBoolean, String paramString)
  {
  }

  public void onConnectionChanged(boolean paramBoolean)
  {
  }

  public void onWifiState(boolean paramBoolean)
  {
  }

  public void onApStateChanged(boolean paramBoolean, String paramString)
  {
  }

  public void onApClosed()
  {
  }

  public void onApClosedBySystem()
  {
  }

  /**
   * Only turns station Wi-Fi on, never off, and only when saveWifiState found it enabled.
   */
  void restoreWifiState(Context paramContext, WifiManager paramWifiManager)
  {
    Logger.debug("TTWifiApManager", "恢复网络状态 之前连接的wifi是否开启:" + this.wifiWasEnabled);
    if (this.wifiWasEnabled)
      paramWifiManager.setWifiEnabled(true);
  }
}
