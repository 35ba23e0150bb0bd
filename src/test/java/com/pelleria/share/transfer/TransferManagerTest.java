/*
 * Runs whole transfers in both directions between the app's TransferManager and a PeerPhone. Each
 * test clears the manager's static instance, initialises a new one and registers the test on the
 * EventBusHolder bus, so onEvent queues every posted event. next() then waits for the first event
 * of a wanted type. In the receive test the peer hosts and sends three files, and the manager
 * accepts them and each saved file is compared by path and bytes. In the cancel test the manager
 * hosts and offers two files twice, and the peer cancels the first offer while the manager cancels
 * the second.
 */
package com.pelleria.share.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import com.pelleria.share.selectable.AppItem;
import com.pelleria.share.settings.DeviceSettings;
import dz.transfer.sdk.model.Message;
import host.PeerPhone;
import host.WifiRadio;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's TransferManager with the other phone (PeerPhone), both on this project's own SDK over
 * loopback; each step is read from the events TransferEventListener posts.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {
    /**
     * Holds the files to send and the peer's folder, and JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every event posted on the bus while this test is registered, in posting order, and next()
     * takes from it.
     */
    final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();
    TransferManager manager;
    PeerPhone peer;

    /**
     * The handler the bus delivers to once startApp registers this test. It only queues the event,
     * so the test thread reads events in order.
     */
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Before
    public void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        WifiRadio.install(app);
        // the manager is a process-wide singleton: this test's phone gets a fresh one
        ReflectionHelpers.setStaticField(TransferManager.class, "instance", null);
        // Because the instance was cleared, getInstance builds a new manager, which init then ties
        // to this test's application.
        manager = TransferManager.getInstance();
        manager.init(app);
        EventBusHolder.getInstance().register(this);
    }

    @After
    public void stopBoth() {
        // Unregisters first, so events posted while both sides stop are not queued.
        EventBusHolder.getInstance().unregister(this);
        // Stops the peer and then the manager's own transferClient, so neither side keeps running
        // into the next test.
        peer.stop();
        PeerPhone.stop(manager.transferClient);
    }

    <T> T next(Class<T> type) throws InterruptedException {
        Object event;
        // Each PeerPhone.next call takes one queued event, and events of other types are discarded
        // for good.
        while (!type.isInstance(event = PeerPhone.next(posted)))
            ;
        return type.cast(event);
    }

    File file(String name, int size) throws Exception {
        return PeerPhone.file(tmp.getRoot(), name, size);
    }

    @Test
    public void joinsTheSendersHotspotAndReceivesThreeFilesWithProgressTo100() throws Exception {
        // Covers a 3000-byte file, one of 10 × 1024 × 1024 + 4096 = 10,489,856 bytes, and a
        // one-byte file.
        File[] files = {file("tm-a.jpg", 3000), file("tm-big.mp4", 10 * 1024 * 1024 + 4096), file("tm-c.txt", 1)};
        peer = PeerPhone.sender(RuntimeEnvironment.getApplication(), tmp.newFolder("peer"), files).start();
        // Waits until the peer reports its hotspot is on before the manager starts receiving.
        assertEquals("hotspot on", peer.next());

        manager.startReceiving();
        assertEquals(TransferEventType.ReceiverConnectSuccess, next(TransferEvent.class).type);
        assertEquals("joined by " + Build.MODEL, peer.next());
        TransferEvent offer = next(TransferEvent.class);
        assertEquals(TransferEventType.NEW_MESSAGE_RECVD, offer.type);
        // The offer is a single resource whose children are the three files.
        assertEquals(3, offer.resource.getChildren().size());

        // accepted as the receive panel's OK does
        for (Message msg : (List<Message>) offer.resource.getChildren())
            manager.addDownload(msg);
        // Expects each file to be saved in the order it was sent, under its own name in the save
        // path, with identical bytes.
        for (File sent : files) {
            File saved = new File(next(ReceiveHistoryEvent.class).item.filePath);
            assertEquals(new File(DeviceSettings.getSavePath(), sent.getName()).getCanonicalPath(), saved.getCanonicalPath());
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(saved.toPath()));
        }
        // Once all three are saved, the receive task is finished with its total progress at 100.
        assertTrue(manager.receiverTask.finished);
        assertEquals(100, manager.receiverTask.totalProgress);
    }

    /**
     * Builds a send item from a file on disk. The name, path and size come from the file, and
     * every item is tagged as JPEG.
     */
    AppItem item(File file) {
        AppItem item = new AppItem();
        item.name = file.getName();
        item.tag = "image/jpeg";
        item.apkPath = file.getPath();
        item.sizeBytes = file.length();
        return item;
    }

    @Test
    public void cancelFromEitherSideStopsTheTransferAndTellsTheOtherSide() throws Exception {
        peer = PeerPhone.receiver(RuntimeEnvironment.getApplication(), tmp.newFolder("peer"));
        // With auto-accept off, the peer holds each offer, so the test can cancel before
        // accepting.
        peer.autoAccept = false;
        manager.startSending();
        // The manager must be hosting before the peer starts and joins it.
        assertEquals(DeviceEventType.SenderCreateSuccess, next(DeviceEvent.class).type);
        peer.start();
        DeviceEvent joined = next(DeviceEvent.class);
        assertEquals(DeviceEventType.NewDeviceConnected, joined.type);
        List<AppItem> items = List.of(item(file("tm-d.jpg", 2000)), item(file("tm-e.jpg", 2000)));

        // In the first round the peer sees the join and the two-file offer and then cancels, which
        // the manager reports as a CancelRequest of type CANCEL_BY_CLI.
        manager.sendFiles(items, joined.device);
        assertEquals("joined " + Build.MODEL, peer.next());
        assertEquals("offer 2", peer.next());
        peer.cancel();
        assertEquals(CancelType.CANCEL_BY_CLI, next(CancelRequest.class).type);

        // The second round goes to the same device, and this time the manager cancels.
        manager.sendFiles(items, joined.device);
        assertEquals("offer 2", peer.next());
        // the offer's files are served once its packet is written: only then is there a transfer to stop
        for (long end = System.currentTimeMillis() + 5000; manager.senderTask.getTaskCount() < 2 && System.currentTimeMillis() < end;)
            Thread.sleep(10);
        // The peer reports the manager's cancel command. Accepting after that finds both files
        // cancelled by the server and nothing saved.
        manager.stopTransfer(true);
        assertEquals("cancel cmd:svr_cancel", peer.next());
        peer.accept();
        assertEquals("received CANCELD_BY_SERVER tm-d.jpg", peer.next());
        assertEquals("received CANCELD_BY_SERVER tm-e.jpg", peer.next());
        assertEquals(0, peer.saveDir.list().length);
    }
}
