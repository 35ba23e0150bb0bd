package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a phone's Wi-Fi hardware: the hotspot, joining a network and the scan. Android 15
 * has no setWifiApEnabled, so this WifiManager adds the hidden AP methods, keeps the AP state and
 * configuration and, like a phone, sends sticky broadcasts of the Wi-Fi, AP and connectivity
 * state. Robolectric's ShadowWifiManager keeps the rest (enabled state, configured networks,
 * connection info, multicast lock). Phones of one application are in range of each other: a
 * hotspot that is on shows in the other phones' scans, and enabling its network joins it.
 */
public class WifiRadio extends WifiManager {
    private static final List<WifiRadio> RADIOS = new CopyOnWriteArrayList<>();
    private final Context phone;
    private final Application app;
    final ConnectivityManager connectivity;
    private int apState = WIFI_AP_STATE_DISABLED;
    private WifiConfiguration apConfig;
    private NetworkInfo network;

    /** Makes this radio the application's "wifi" and "connectivity" services. */
    public static WifiRadio install(Application app) {
        WifiRadio radio = new WifiRadio(app, app);
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        base.setSystemService(Context.WIFI_SERVICE, radio);
        base.setSystemService(Context.CONNECTIVITY_SERVICE, radio.connectivity);
        return radio;
    }

    /** Another phone in range: a context with its own radio, receivers and sticky broadcasts. */
    public static Context newPhone(Application app) {
        return new Phone(app);
    }

    private WifiRadio(Context phone, Application app) {
        super(phone, ReflectionHelpers.getField(app.getSystemService(Context.WIFI_SERVICE), "mService"),
                Looper.getMainLooper());
        this.phone = phone;
        this.app = app;
        connectivity = new ConnectivityManager(phone,
                ReflectionHelpers.getField(app.getSystemService(Context.CONNECTIVITY_SERVICE), "mService")) {
            @Override
            public NetworkInfo getActiveNetworkInfo() {
                return network;
            }
        };
        RADIOS.removeIf(radio -> radio.app != app);
        RADIOS.add(this);
        sendWifiState();
        sendApState();
        sendConnectivity();
    }

    public int getWifiApState() {
        return apState;
    }

    public boolean isWifiApEnabled() {
        return apState == WIFI_AP_STATE_ENABLED;
    }

    public WifiConfiguration getWifiApConfiguration() {
        return apConfig;
    }

    public boolean setWifiApConfiguration(WifiConfiguration config) {
        apConfig = config;
        return true;
    }

    /** The hidden method of older phones. */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (config != null)
            apConfig = config;
        // The state goes straight to enabled or disabled with one broadcast, whereas Android first
        // passes through the enabling or disabling state.
        apState = enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
        sendApState();
        return true;
    }

    @Override
    public boolean setWifiEnabled(boolean enabled) {
        boolean done = super.setWifiEnabled(enabled);
        sendWifiState();
        return done;
    }

    @Override
    public boolean startScan() {
        phone.sendBroadcast(new Intent(SCAN_RESULTS_AVAILABLE_ACTION));
        return true;
    }

    /** Robolectric's scan results (set through its shadow) and the other phones' open hotspots. */
    @Override
    public List<ScanResult> getScanResults() {
        List<ScanResult> found = new ArrayList<>();
        if (super.getScanResults() != null)
            found.addAll(super.getScanResults());
        for (WifiRadio radio : RADIOS) {
            if (radio != this && radio.app == app && radio.isWifiApEnabled()) {
                // Only the SSID is filled in, whereas a scan on Android also gives BSSID, level,
                // frequency and capabilities.
                ScanResult result = new ScanResult();
                result.SSID = radio.apConfig.SSID;
                found.add(result);
            }
        }
        return found;
    }

    /** Joins the network when one in range has its SSID. */
    @Override
    public boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean done = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = shadowOf(this).getWifiConfiguration(netId);
        for (ScanResult result : getScanResults()) {
            if (attemptConnect && config != null && config.SSID.equals("\"" + result.SSID + "\"")) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(result.SSID);
                shadowOf(info).setNetworkId(netId);
                join(info, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            }
        }
        return done;
    }

    /** Disabling the joined network leaves it. */
    @Override
    public boolean disableNetwork(int netId) {
        if (netId != -1 && netId == getConnectionInfo().getNetworkId())
            join(ShadowWifiInfo.newInstance(), null);
        return super.disableNetwork(netId);
    }

    private void join(WifiInfo info, NetworkInfo network) {
        shadowOf(this).setConnectionInfo(info);
        this.network = network;
        sendConnectivity();
    }

    private void sendWifiState() {
        phone.sendStickyBroadcast(new Intent(WIFI_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, getWifiState()));
    }

    private void sendApState() {
        phone.sendStickyBroadcast(new Intent(WIFI_AP_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_AP_STATE, apState));
    }

    private void sendConnectivity() {
        phone.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A phone's context: its own radio, and broadcasts that reach only its own receivers. */
    private static class Phone extends ContextWrapper {
        private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();
        private final Map<String, Intent> sticky = new ConcurrentHashMap<>();
        private final WifiRadio radio;

        Phone(Application app) {
            super(app);
            radio = new WifiRadio(this, app);
        }

        @Override
        public Context getApplicationContext() {
            // This returns the phone rather than the application, as ContextWrapper would, so code
            // that asks for the application context still gets this phone's radio.
            return this;
        }

        @Override
        public Object getSystemService(String name) {
            if (WIFI_SERVICE.equals(name))
                return radio;
            return CONNECTIVITY_SERVICE.equals(name) ? radio.connectivity : super.getSystemService(name);
        }

        /** Sticky broadcasts are handed to a new receiver at once, as Robolectric does. */
        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            receivers.put(receiver, filter);
            Intent last = null;
            for (Intent intent : sticky.values()) {
                // Only the action is matched, unlike Android, which also matches the intent's
                // categories and data against the filter.
                if (filter.matchAction(intent.getAction()))
                    receiver.onReceive(this, last = intent);
            }
            return last;
        }

        @Override
        public void unregisterReceiver(BroadcastReceiver receiver) {
            receivers.remove(receiver);
        }

        /** Reaches the receivers registered now, later on the main thread, as on a phone. */
        @Override
        public void sendBroadcast(Intent intent) {
            Map<BroadcastReceiver, IntentFilter> now = new HashMap<>(receivers);
            new Handler(Looper.getMainLooper()).post(() -> now.forEach((receiver, filter) -> {
                if (receivers.containsKey(receiver) && filter.matchAction(intent.getAction()))
                    receiver.onReceive(this, intent);
            }));
        }

        @Override
        public void sendStickyBroadcast(Intent intent) {
            sticky.put(intent.getAction(), intent);
            sendBroadcast(intent);
        }
    }
}
