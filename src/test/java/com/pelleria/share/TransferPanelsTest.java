/*
 * Runs sends and receives from the app's own screens against a PeerPhone, over the radio that
 * WifiRadio installs. Before each test, the TransferManager and EventBusHolder singletons are
 * cleared and the manager is initialised again. After each test, the peer and the app's transfer
 * client are stopped. until polls a condition while idling the paused main looper in real time,
 * and wait moves the looper's clock forward. The peer reports what happens as strings, read in
 * order through peer.next(). Two tests post events on the bus directly instead of using a peer.
 */
package com.pelleria.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.pelleria.share.settings.DeviceSettings;
import com.pelleria.share.transfer.DeviceEvent;
import com.pelleria.share.transfer.DeviceEventType;
import com.pelleria.share.transfer.EventBusHolder;
import com.pelleria.share.transfer.TransferEvent;
import com.pelleria.share.transfer.TransferEventType;
import com.pelleria.share.transfer.TransferManager;
import com.pelleria.share.widget.DeviceListView;
import com.rey.material.widget.ProgressView;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.wifi.WifiApManager;
import host.PeerPhone;
import host.WifiRadio;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The send and receive panels and the transfer dialog, from the app's start: MainActivity's send
 * button and drawer open them, with PeerPhone as the other phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferPanelsTest extends AppScreen {
    /**
     * Gives each test a fresh folder for its files and for the peers' save folders.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    /**
     * Stays null in tests that use no peer, which is why stopBoth checks it.
     */
    PeerPhone peer;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        WifiRadio.install(app);
        // the app's SDK again, on the stand-in radio; a fresh event bus: panels of earlier tests hear nothing
        ReflectionHelpers.setStaticField(TransferManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBusHolder.class, "instance", null);
        // init comes after the reset, so the new manager starts with the radio installed just
        // above.
        TransferManager.getInstance().init(app);
    }

    @After
    public void stopBoth() {
        if (peer != null)
            peer.stop();
        // The app's transfer client is read by reflection and stopped, even in tests that made no
        // peer.
        PeerPhone.stop(ReflectionHelpers.getField(TransferManager.getInstance(), "transferClient"));
    }

    /** Runs the main looper until done holds, for up to 20 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first. While it is false, each round checks the deadline, idles
        // the main looper, then sleeps 10 ms of real time. Once more than 20000 ms have passed,
        // the loop throws AssertionError.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done in 20 s");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void wait(int millis) {
        // No real time passes: the paused looper's clock moves on by millis and runs whatever
        // falls due. For example, wait(1000) runs tasks posted with delays of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The peer's next event that is not a file it has sent. */
    String peerSays() throws InterruptedException {
        String event;
        // Reports of files the peer has sent are skipped, because how many arrive before a cancel
        // or leave can vary.
        while ((event = peer.next()).startsWith("sent "))
            ;
        return event;
    }

    File file(String name, int size) throws Exception {
        return PeerPhone.file(tmp.getRoot(), name, size);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps send on the Send page; the hotspot opens a second after the device panel. */
    SendPanelController send() {
        view(R.id.tb_send).performClick();
        wait(1000);
        // The field is read by reflection; if it holds another type, the generic return fails with
        // ClassCastException.
        return ReflectionHelpers.getField(activity, "sendPanel");
    }

    /** Picks Receive in the drawer. */
    ReceivePanelController receive() {
        openDrawer();
        pick("Receive");
        return ReflectionHelpers.getField(activity, "recvPanel");
    }

    /** Waits for the confirm dialog of an incoming offer. */
    static com.rey.material.app.Dialog confirmDialog() throws InterruptedException {
        // The latest dialog must be the material Dialog and showing, so any dialog shown after the
        // confirm dialog keeps this waiting until the timeout.
        until(() -> ShadowDialog.getLatestDialog() instanceof com.rey.material.app.Dialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (com.rey.material.app.Dialog) ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    DeviceListView deviceList(int count) throws InterruptedException {
        DeviceListView list = (DeviceListView) view(R.id.icon_list_view);
        // The wait is for an exact count, so a list that ends up longer waits until the 20 s
        // timeout.
        until(() -> list.getCount() == count);
        return list;
    }

    @Test
    public void sendsTwoPhotosAndAnAppToTheTappedPeer() throws Exception {
        File[] files = {file("p1.jpg", 3000), file("p2.jpg", 5000), file("Notes.apk", 7000)};
        // The default photos are replaced with temp files whose paths hold real bytes. The Notes
        // app points at a temp APK, so all three sent files can be compared byte for byte.
        PhoneInput.ROWS.remove(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        PhoneInput.row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files[0].getPath(), 3000);
        PhoneInput.row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files[1].getPath(), 5000);
        PhoneInput.app(app, "com.example.notes", "Notes", files[2].getPath());
        peer = PeerPhone.receiver(app, tmp.newFolder("peer"));
        start(false);
        // Three items are picked to match the three files: the Notes row, found by its label on
        // the first page, and the first two rows of the second page.
        tap(0, rows(0).indexOf("Notes"));
        tap(1, 0);
        tap(1, 1);
        SendPanelController panel = send();
        until(() -> text(R.id.header_text).equals(activity.getString(R.string.searching_users)));
        // The peer starts only once the panel shows it is searching, so the hotspot is already
        // open when the peer joins.
        peer.start();

        DeviceListView list = deviceList(1);
        assertEquals("Peer", list.getItemAtPosition(0).toString());
        shadowOf(list).performItemClick(0);
        assertEquals("joined " + Build.MODEL, peer.next());
        assertEquals("offer 3", peer.next());
        // After "joined" and "offer 3", there is one "received" event per file, in any order, so
        // the events are compared as a set.
        Set<String> received = new HashSet<>();
        for (File sent : files)
            received.add(peer.next());
        assertEquals(Set.of("received SUCESS p1.jpg", "received SUCESS p2.jpg", "received SUCESS Notes.apk"), received);
        // Each file must arrive under its own name in the peer's save folder, byte for byte.
        for (File sent : files)
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(peer.saveDir, sent.getName()).toPath()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // the bar fills as far as the text says
        ProgressView bar = dialog.findViewById(R.id.progress);
        assertEquals(ProgressView.MODE_DETERMINATE, bar.getProgressMode());
        until(() -> {
            String shown = ((TextView) dialog.findViewById(R.id.text_progress)).getText().toString();
            // Every text seen while waiting must be empty or equal the bar's progress rounded to a
            // whole percent: a progress of 0.456 gives Math.round(45.6) = 46, so the text must
            // read "46%". A failed assertion inside the lambda ends the test at once.
            assertTrue(shown, shown.isEmpty() || shown.equals(Math.round(bar.getProgress() * 100) + "%"));
            return shown.equals("100%");
        });
        assertEquals(activity.getString(R.string.transferring_title_finished), ((TextView) dialog.findViewById(R.id.title)).getText());
        // Cancel on a finished transfer closes the dialog, resets the title and hides the send
        // panel.
        tap(dialog, R.id.btn_cancel);
        // the selection is cleared
        assertEquals("Pelleria Share", title());
        assertFalse(panel.isVisible());
        openDrawer();
        pick("Send history");
        // The first row is the "Today" header, and the sent names appear among the rows that
        // follow it.
        List<String> rows = texts(view(R.id.page_container));
        assertEquals("Today", rows.get(0));
        assertTrue(rows.containsAll(List.of("p1.jpg", "p2.jpg", "Notes")));
    }

    @Test
    public void receivesTwoFilesAfterOkInTheConfirmDialog() throws Exception {
        File[] files = {file("r1.jpg", 4000), file("r2.mp4", 6000)};
        // A sending peer turns its hotspot on first and reports "hotspot on" before the app
        // starts.
        peer = PeerPhone.sender(app, tmp.newFolder("peer"), files).start();
        assertEquals("hotspot on", peer.next());
        start(false);
        ReceivePanelController panel = receive();

        com.rey.material.app.Dialog confirm = confirmDialog();
        assertEquals("joined by " + Build.MODEL, peer.next());
        assertEquals("Peer " + activity.getString(R.string.recv_preview_header_text_preview),
                ((TextView) confirm.findViewById(R.id.text)).getText());
        // Accepting the offer replaces the confirm dialog with the transfer dialog, which is taken
        // on the next line.
        tap(confirm, com.rey.material.app.Dialog.ACTION_POSITIVE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        until(() -> !panel.isVisible());
        for (File sent : files) {
            File saved = new File(DeviceSettings.getSavePath(), sent.getName());
            // Files are saved under the sender's names in the app's save path. Each file is
            // compared only once its length has reached the source's length.
            until(() -> saved.length() == sent.length());
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(saved.toPath()));
        }
        tap(dialog, R.id.btn_close);
        // After the close, the looper runs so the drawer can move to Receive history, whose title
        // is checked next.
        run(1000);
        assertEquals("Receive history", title());
        // the page lists what came, under Today
        List<String> rows = texts(view(R.id.page_container));
        assertEquals("Today", rows.get(0));
        assertTrue(rows.containsAll(List.of("r1.jpg", "r2.mp4")));
        // each row opens with its kind's viewer, from the type the peer sent
        RecyclerView list = (RecyclerView) view(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text);
            if (name != null) {
                list.getChildAt(i).performClick();
                Intent open = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                assertEquals(name.getText().toString().endsWith(".jpg") ? "image/*" : "video/*", open.getType());
            }
        }
    }

    @Test
    public void closingEitherPanelAndCancellingTheDialogStopBothSides() throws Exception {
        // The second file is 1024 * 1024 = 1048576 bytes.
        File[] files = {file("c1.jpg", 2000), file("c2.mp4", 1024 * 1024)};
        peer = PeerPhone.sender(app, tmp.newFolder("peer"), files).start();
        assertEquals("hotspot on", peer.next());
        start(false);
        ReceivePanelController receive = receive();
        com.rey.material.app.Dialog confirm = confirmDialog();
        assertEquals("joined by " + Build.MODEL, peer.next());
        tap(confirm, com.rey.material.app.Dialog.ACTION_POSITIVE);
        // cancelled at once, before the main looper runs and hears of any progress
        tap(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        // The peer must hear the cancel command next, ignoring any "sent" reports before it.
        assertEquals("cancel cmd:cli_cacnel", peerSays());
        // Receive is opened again from the drawer, and closed
        until(() -> !receive.isVisible());
        receive();
        // Closing the reopened Receive panel with its header button must make the peer report that
        // the app left.
        view(R.id.header_button_r).performClick();
        // an upload already in the socket's buffers may still end as sent
        assertEquals("left", peerSays());
        // The clock moves on 3 s, and the panel must still be hidden afterwards.
        wait(3000);
        assertFalse(receive.isVisible());
        peer.stop();

        // A fresh peer, in a new folder, now waits to receive.
        peer = PeerPhone.receiver(app, tmp.newFolder("peer2"));
        // the cancelled dialog moved the drawer to Receive history
        openDrawer();
        pick("Send");
        // One item is picked so that the send button has something to send.
        tap(1, 0);
        SendPanelController send = send();
        until(() -> text(R.id.header_text).equals(activity.getString(R.string.searching_users)));
        peer.start();
        deviceList(1);
        assertEquals("joined " + Build.MODEL, peer.next());
        view(R.id.header_button_r).performClick();
        assertEquals("left", peer.next());
        // After WifiRadio.install, the Wi-Fi system service is the WifiRadio, so the cast holds.
        WifiRadio radio = (WifiRadio) app.getSystemService(Application.WIFI_SERVICE);
        // Closing the Send panel after a peer joined makes the peer leave and turns the app's
        // hotspot off.
        until(() -> !radio.isWifiApEnabled());
        wait(3000);
        assertFalse(send.isVisible());

        // closed before its hotspot opens, a second after it shows: the hotspot stays off
        view(R.id.tb_send).performClick();
        assertTrue(send.isVisible());
        view(R.id.header_button_r).performClick();
        // The clock passes the one-second delay before the hotspot would open, and 500 ms of real
        // time then pass for work on other threads; the hotspot must still be off.
        wait(1000);
        Thread.sleep(500);
        assertFalse(radio.isWifiApEnabled());
    }

    @Test
    public void anOfferOfNoFilesIsStillPutToTheUser() throws Exception {
        start(false);
        receive();
        TransferEvent event = new TransferEvent(TransferEventType.NEW_MESSAGE_RECVD);
        // Message(true) is built with no files attached. Only the device's user name is set,
        // because the confirm text is that name followed by the preview string, here "Peer
        // <preview>".
        event.resource = new Message(true);
        event.resource.setDevice(new TTDevice());
        event.resource.getDevice().setUserName("Peer");
        EventBusHolder.getInstance().post(event);
        assertEquals("Peer " + activity.getString(R.string.recv_preview_header_text_preview),
                ((TextView) confirmDialog().findViewById(R.id.text)).getText());
    }

    @Test
    public void severalSendersAreListedAndTheTappedOneIsJoined() throws Exception {
        peer = PeerPhone.sender(app, tmp.newFolder("peer"), file("s1.jpg", 1000)).start();
        assertEquals("hotspot on", peer.next());
        // A second hotspot, named "Second Phone", is opened on another phone's radio, so the app
        // sees two senders.
        new WifiApManager(WifiRadio.newPhone(app)).enableAp("Second Phone", true);
        start(false);
        receive();

        DeviceListView list = deviceList(2);
        assertEquals(activity.getString(R.string.recv_preview_header_text_choose_device), text(R.id.recv_preview_title));
        // The list order is not fixed, so the peer's row is found by its name "Peer Phone", and
        // the other row must be the second phone.
        int peerRow = list.getItemAtPosition(0).toString().equals("Peer Phone") ? 0 : 1;
        assertEquals("Second Phone", list.getItemAtPosition(1 - peerRow).toString());
        shadowOf(list).performItemClick(peerRow);
        assertEquals("joined by " + Build.MODEL, peer.next());
        // After joining, the panel shows the waiting-for-device text.
        assertEquals(activity.getString(R.string.recv_text_waiting_device), text(R.id.recv_panel_bottom_text));
    }

    static void post(DeviceEventType type, TTDevice device) {
        DeviceEvent event = new DeviceEvent(type);
        event.device = device;
        EventBusHolder.getInstance().post(event);
    }

    @Test
    public void aDeviceThatLeavesAfterAnotherHasLeftIsTheOneTakenOffTheList() {
        // The test starts from an empty device list.
        start(false).showDeviceList(List.of());
        TTDevice[] devices = new TTDevice[3];
        for (int i = 0; i < 3; i++) {
            devices[i] = new TTDevice();
            devices[i].setGuid("guid " + i);
            devices[i].setUserName("Phone " + i);
        }
        // Trace: connect 0 and 1 gives [0, 1]; disconnect 0 gives [1]; connect 2 gives [1, 2];
        // disconnect 2 gives [1]. Each device has its own guid and name, so only Phone 1 may
        // remain.
        post(DeviceEventType.NewDeviceConnected, devices[0]);
        post(DeviceEventType.NewDeviceConnected, devices[1]);
        post(DeviceEventType.DeviceDisconnected, devices[0]);
        post(DeviceEventType.NewDeviceConnected, devices[2]);
        post(DeviceEventType.DeviceDisconnected, devices[2]);
        DeviceListView list = (DeviceListView) view(R.id.icon_list_view);
        assertEquals(1, list.getCount());
        assertEquals("Phone 1", list.getItemAtPosition(0).toString());
    }
}
