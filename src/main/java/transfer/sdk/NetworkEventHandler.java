/*
 * Wi-Fi and hotspot event handler that drives the bootstrap's network life cycle. Turning Wi-Fi on
 * or off starts or stops periodic AP scans, and a finished hotspot creation starts services.
 * Joining a hotspot initialises networking and begins the search for the AP creator. Scan results
 * are stored in bootstrap.hotspots before listeners see them. Losing the Wi-Fi connection closes
 * the client link and, unless this device hosts the AP, stops everything.
 */
package transfer.sdk;

import android.content.Context;
import dz.transfer.sdk.wifi.WifiApManager;
import dz.transfer.sdk.wifi.WifiUtils;
import dz.transfer.util.Logger;

import java.util.List;

class NetworkEventHandler extends WifiApManager {
    final TTBootstrap bootstrap;

    public NetworkEventHandler(TTBootstrap bootstrap1, Context context) {
        super(context);
        bootstrap = bootstrap1;
    }

    @Override
    public void onApClosedBySystem() {
        Logger.info("TTBootstrap", (new StringBuilder("[\u7F51\u7EDC\u4E8B\u4EF6] ap\u88AB\u7CFB\u7EDF\u5173\u95ED\u4E86")).toString());
        // true marks a close made by the system; onApClosed passes false.
        bootstrap.onApClosed(true);
    }

    @Override
    public void onScanResults(List list) {
        bootstrap.hotspots = list;
        bootstrap.onApScanned(list);
    }

    @Override
    public void onWifiState(boolean flag) {
        Logger.info("TTBootstrap", (new StringBuilder("[\u7F51\u7EDC\u4E8B\u4EF6] wifi Enable\u6539\u53D8 enable:")).append(flag).toString());
        if(flag) {
            bootstrap.startScanApInterval();
        } else {
            bootstrap.stopScanApInterval();
        }
        bootstrap.onWifiEnabledChanged(flag);
    }

    @Override
    public void onApStateChanged(boolean flag, String s) {
        Logger.info("TTBootstrap", (new StringBuilder("[\u7F51\u7EDC\u4E8B\u4EF6] \u521B\u5EFA\u70ED\u70B9\u5B8C\u6210 ssid:")).append(s).append(" \u6210\u529F:").append(flag).toString());
        // startServices receives the creation result, so a failed creation also reaches it, with
        // false.
        bootstrap.startServices(flag);
    }

    @Override
    public void onApClosed() {
        Logger.info("TTBootstrap", (new StringBuilder("[\u7F51\u7EDC\u4E8B\u4EF6] \u70ED\u70B9\u6210\u529F\u5173\u95ED\u4E86")).toString());
        bootstrap.onApClosed(false);
    }

    @Override
    public void onConnectionChanged(boolean flag) {
        Logger.info("TTBootstrap", (new StringBuilder("[\u7F51\u7EDC\u4E8B\u4EF6] wifi \u8FDE\u63A5\u6539\u53D8 connected:")).append(flag).toString());
        // On disconnect the client link is reported and closed. A device that is not the AP host
        // then stops all services, while a host keeps serving.
        if(!flag) {
            if(bootstrap.clientConnection != null) {
                bootstrap.onDisconnected(bootstrap.clientConnection, true);
                bootstrap.closeClientConnection();
            }
            if(!isApEnabled()) {
                Logger.info("TTBootstrap", (new StringBuilder("\u4E0D\u662FAp\u521B\u5EFA\u8005\uFF0CstopAll")).toString());
                bootstrap.stopAll();
            }
        }
        // Runs for connect and disconnect alike, restarting AP scans whenever Wi-Fi is still
        // enabled.
        if(WifiUtils.isWifiEnabled(bootstrap.context)) {
            Logger.info("TTBootstrap", (new StringBuilder("\u5F00\u59CB\u626B\u63CF\u70ED\u70B9")).toString());
            bootstrap.startScanApInterval();
        }
    }

    @Override
    public void onConnectStateChanged(boolean flag, String s) {
        Logger.info("TTBootstrap", (new StringBuilder("[\u7F51\u7EDC\u4E8B\u4EF6] \u8FDE\u63A5\u5230\u70ED\u70B9\u5B8C\u6210 ssid:")).append(s).append(" \u6210\u529F:").append(flag).toString());
        // AP scanning stops once a join attempt finishes, successful or not. hotspotConnecting
        // records the result, and ApCreatorScanTask checks it on each run.
        bootstrap.stopScanApInterval();
        bootstrap.hotspotConnecting = flag;
        if(flag) {
            // If networking cannot be initialised, listeners hear false even though the join
            // succeeded, and no creator scan starts.
            if(!bootstrap.initNetwork()) {
                Logger.info("TTBootstrap", (new StringBuilder("\u521D\u59CB\u5316\u7F51\u7EDC\u5931\u8D25\uFF0C\u65E0\u6CD5\u8FDE\u63A5")).toString());
                bootstrap.onHotspotState(false);
                return;
            }
            bootstrap.startApCreatorInterval();
        }
        bootstrap.onHotspotState(flag);
    }
}
