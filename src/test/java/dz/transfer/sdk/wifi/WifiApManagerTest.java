/*
 * Runs WifiApManager on two Robolectric phones: the sender opens a hotspot, and the receiver scans
 * for it and joins it, both on radios set up through WifiRadio. Each helper does its step and then
 * idles the main looper, since results only show up in Events after that. Events keeps what the
 * callbacks report, and the tests compare it with what WifiUtils reads back from the system.
 */
package dz.transfer.sdk.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Looper;
import host.WifiRadio;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sender and receiver as two phones, driven the way TTBootstrap drives its NetworkEventHandler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiApManagerTest {
    // 19 characters: "MT - " and the model fill the 32 characters of an SSID.
    private static final String MODEL = "Galaxy S24 Ultra 5G";

    /** Records the callbacks that NetworkEventHandler overrides. */
    static class Events extends WifiApManager {
        final List<String> seen = new ArrayList<>();
        /**
         * Stays null unless onScanResults sets it, so a null after a scan means no list was
         * delivered, which is different from an empty one.
         */
        List<ScanHotspot> hotspots;

        Events(Context context) {
            super(context);
        }

        @Override
        public void onApStateChanged(boolean ok, String ssid) {
            seen.add("ap " + ok + " " + ssid);
        }

        @Override
        public void onScanResults(List<ScanHotspot> list) {
            hotspots = list;
        }

        @Override
        public void onConnectStateChanged(boolean ok, String ssid) {
            seen.add("connect " + ok + " " + ssid);
        }
    }

    private Application receiver;
    private Context sender;

    @Before
    public void setUp() {
        receiver = RuntimeEnvironment.getApplication();
        WifiRadio.install(receiver);
        sender = WifiRadio.newPhone(receiver);
        // HomeNet is an ordinary network in the receiver's results. The hotspot test expects
        // exactly one entry, so the scan has to leave out networks that aren't a sender's hotspot.
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        shadowOf(WifiUtils.getWifiManager(receiver)).setScanResults(List.of(home));
    }

    private Events openHotspot() {
        Events events = new Events(sender);
        events.startListening();
        events.enableAp(MODEL, true);
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    private Events scan() {
        Events events = new Events(receiver);
        events.startScan(receiver);
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void senderHotspotIsNamedAfterTheModelAndReportsItsState() {
        Events events = openHotspot();
        // The SSID is the Base64 of "MT - " plus the model: 24 bytes, which encode to 32
        // characters.
        String ssid = Base64.getEncoder().encodeToString(("MT - " + MODEL).getBytes());
        assertEquals(List.of("ap true " + ssid), events.seen);
        assertTrue(events.isApEnabled());
        assertEquals(ssid, WifiUtils.getWifiApConfiguration(sender).SSID);
    }

    @Test
    public void scanListsOnlyTheSendersHotspot() {
        openHotspot();
        Events events = scan();
        assertEquals(1, events.hotspots.size());
        // name holds the plain model, while ssid keeps the encoded form; connectApJoinsTheHotspot
        // passes ssid to connectAp.
        assertEquals(MODEL, events.hotspots.get(0).name);
    }

    @Test
    public void scanWithoutHotspotReportsNone() {
        Events events = scan();
        assertNull(events.hotspots);
    }

    @Test
    public void connectApJoinsTheHotspot() {
        openHotspot();
        Events events = scan();
        String ssid = events.hotspots.get(0).ssid;
        // connectAp's return value is only its start result. The join is reported later, through
        // onConnectStateChanged, once the looper idles.
        assertEquals(0, events.connectAp(receiver, ssid));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connect true " + ssid), events.seen);
        assertEquals(ssid, WifiUtils.getConnectedSsid(receiver));
    }
}
