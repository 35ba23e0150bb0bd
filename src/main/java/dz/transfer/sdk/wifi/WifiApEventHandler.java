/*
 * Reacts to Wi-Fi and access point events by moving the state codes kept on the owning
 * WifiApManager and calling its callbacks. onEvent skips the initial event, then branches on the
 * event type. AP events read and update manager.apState and manager.apSsid, and Wi-Fi events read
 * and update manager.connState and manager.connSsid. The manager's fields are shared mutable
 * state. An AP creation is reported only while apState is 0, and a connection result only while
 * connState is 0, so those values must be set before the matching system event arrives.
 */
package dz.transfer.sdk.wifi;

import android.content.Context;

import dz.transfer.util.Logger;

/**
 * Subclass of NetworkMonitor whose onEvent hook receives each WifiEvent on behalf of a single
 * WifiApManager.
 */
class WifiApEventHandler extends NetworkMonitor
{

    private static final String TAG = "TTWifiApManager";

    /**所在的管理器**/
    final WifiApManager manager;

    WifiApEventHandler(WifiApManager m)
    {
        manager = m;
    }

    @Override
    public void onEvent(Context context, WifiEvent event) {
        // Skipping the initial event means a state already present when monitoring starts triggers
        // no callback.
        if (event.initial) {
            // 首次事件，无视
            Logger.debug(TAG, "第一次事件，不处理");
        } else {
            Logger.debug(TAG, "wifi或者AP事件更改");
            /*打开ap*/
            WifiEventType type = event.type;
            if (type == WifiEventType.EV_AP_CREATED) {
                String ssid = event.getSsid();
                Logger.debug(TAG, "AP 创建成功 ssid:" + ssid + " 是否调用过打开ap:" + (manager.apState == 0)+" 欲创建的推推热点SSID："+manager.apSsid);
                // Only state 0 counts as waiting for an AP, and a creation seen in any other state
                // changes nothing. If apSsid is set, the state becomes 1 and success is reported.
                // If apSsid is null, the state becomes 3 and onApStateChanged(false, ssid) is
                // called.
                if (manager.apState == 0) {
                    if (manager.apSsid != null) {
                        manager.apState = 1;
                    }
                    else {
                        manager.apState = 3;
                    }

                    manager.onApStateChanged(manager.apState == 1, ssid);
                }
            }
            /*关闭ap*/
            else if (type == WifiEventType.EV_AP_CLOSED) {

                String ssid = event.getSsid();
                Logger.debug(TAG, "AP 关闭了 ssid:" + ssid+" 推推热点："+manager.apSsid+" 是否调用过关闭ap:"+(manager.apState ==2)+" 是否启动了推推热点:"+(manager.apState ==1));
                // apState 2 restores Wi-Fi and then calls onApClosed. apState 1 calls onApClosedBySystem
                // instead. Any other state ignores the close event.
                if (manager.apState == 2) {
                    // 由SDK关闭Ap成功，直接通知关闭ap
                    Logger.debug(TAG, "调用了关闭热点，回调热点关闭");
                    // Wi-Fi is restored before apState becomes 3 and before onApClosed runs.
                    manager.restoreWifiState(context, WifiUtils.getWifiManager(context));
                    manager.apState = 3;
                    manager.onApClosed();
                }else if(manager.apState == 1){
                    Logger.debug(TAG, "没有调用关闭热点，但是已经开启过了，回调系统关闭热点");
                    // Unlike the branch above, the callback runs before apState is set to 3, so a
                    // listener that reads apState during onApClosedBySystem still sees 1.
                    manager.onApClosedBySystem();
                    manager.apState = 3;
                }
            }
            /*创建ap失败*/
            else if (type == WifiEventType.EV_AP_FAILED) {

                Logger.debug(TAG, "创建AP失败");
                // A failure while starting (state 0) or after a start (state 1) drops the state to
                // 3 and reports false. In states 2 and 3 the failure is ignored.
                if (manager.apState == 1 || manager.apState == 0) {
                    Logger.debug(TAG, "已经启动过AP，通知失败了");
                    manager.apState = 3;
                    manager.onApStateChanged(false, event.getSsid());
                }
            }
            /*连接*/
            else if (type == WifiEventType.EV_WIFI_CONNECTED) {
                String ssid = event.getSsid();
                Logger.debug(TAG, "WIFI 连接上 ssid:" + ssid + " 是否调用过连接:" + (manager.connState == 0)+" 欲连接的ssid:"+manager.connSsid+" connStatus:"+manager.connState);
                if (manager.connState == 0) {
                    // The target test checks whether connSsid starts with the reported name, so
                    // connSsid abc123 with a reported abc counts as the target. A null reported
                    // ssid or a null connSsid takes the else branch and sets state 2.
                    if (ssid != null && manager.connSsid != null && manager.connSsid.startsWith(ssid)) {
                        Logger.debug(TAG, "通知ap已经连接上 :" + ssid);
                        manager.onConnectStateChanged(true, ssid);
                        manager.connState = 1;
                    } else {
                        Logger.debug(TAG, "连接到其他的AP:" + ssid);
                        manager.onConnectStateChanged(false, ssid);
                        manager.connState = 2;
                    }
                } else if (manager.connState == 2) {
                    Logger.debug(TAG, "没有连接到推推AP, 通知WIFI连接上了");
                    manager.onConnectionChanged(true);
                } else if (manager.connState == 1) {
                    // 已经在连接中...
                    if (!ssid.equals(manager.connSsid)) {
                        Logger.debug(TAG, "连接的ssid和欲连接的不一致，通知连接失败");
                        manager.connState = 2;
                        manager.onConnectStateChanged(false, ssid);
                    }
                }
            }
            /*断开连接*/
            else if (type == WifiEventType.EV_WIFI_DISCONNECTED) {

                // reset runs only while a connection is pending (0) or held (1), but
                // onConnectionChanged(false) follows in every state.
                if (manager.connState == 1 || manager.connState == 0) {
                    Logger.debug(TAG, "wifi断开, 当前正在连接推推热点，通知 连接推推热点失败");
                    manager.reset();
                }
                Logger.debug(TAG, "wifi断开, 通知连接断开");
                manager.onConnectionChanged(false);
            }
            /*打开wifi*/
            else if (type == WifiEventType.EV_WIFI_ENABLE) {

                Logger.debug(TAG, "打开wifi");
                manager.onWifiState(true);
            }
            /*关闭wifi*/
            else if (type == WifiEventType.EV_WIFI_DISABLE) {

                Logger.debug(TAG, "wifi关闭");
                manager.onWifiState(false);
                // Turning Wi-Fi off ends a pending or held connection by setting state 2 and
                // clearing connSsid, without an onConnectStateChanged callback.
                if (manager.connState == 1 || manager.connState == 0) {
                    manager.connState = 2;
                    manager.connSsid = null;
                }
            }

        }
    }
}
