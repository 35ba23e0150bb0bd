package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.pelleria.share.log.FileCategory;
import dz.transfer.connection.Connection;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.proto.MessageType;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.wifi.ScanHotspot;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import transfer.sdk.TTBootstrap;
import transfer.sdk.TTConfig;

/**
 * Stand-in for the other phone: a second instance of this project's own transfer SDK, with its own
 * WifiRadio phone, loopback address, UDP port and save folder. A sender (one given files) opens a
 * hotspot and offers its files to each phone that joins; a receiver scans, joins the first hotspot
 * it finds and accepts each offer, as the other phone's user would. A cancel from the other side
 * stops its own side too. What it does goes to events, one line each.
 *
 * Loopback TCP connections come from 127.0.0.1 and the SDK drops packets from its own address, so
 * the phone that opens the hotspot must not be 127.0.0.1: the receiver peer is 127.0.0.1 and the
 * app 127.0.0.2; the sender peer is 127.0.0.2 and the app 127.0.0.1. Both factories point the
 * app's transfer settings (system properties read by TTConfig) at the peer.
 */
public class PeerPhone extends TTBootstrap {
    /** The app's UDP port (TransferManager's) and the peer's. */
    public static final int APP_UDP_PORT = 8621, PEER_UDP_PORT = 8622;

    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    public final File saveDir;
    /** A receiver accepts each offer at once; when false, accept() does it. */
    public boolean autoAccept = true;
    private final File[] files;
    private Message offer;

    /** The other phone as receiver of what the app sends: it joins the app's hotspot. */
    public static PeerPhone receiver(Application app, File saveDir) {
        pointAppAt("127.0.0.2");
        return new PeerPhone(app, "127.0.0.1", PEER_UDP_PORT, APP_UDP_PORT, saveDir);
    }

    /** The other phone as sender of files to the app: it opens a hotspot for the app to join. */
    public static PeerPhone sender(Application app, File saveDir, File... files) {
        pointAppAt("127.0.0.1");
        return new PeerPhone(app, "127.0.0.2", PEER_UDP_PORT, APP_UDP_PORT, saveDir, files);
    }

    private static void pointAppAt(String address) {
        System.setProperty("transfer.local_address", address);
        System.setProperty("transfer.broadcast_address", "127.255.255.255");
        System.setProperty("transfer.broadcast_port", String.valueOf(PEER_UDP_PORT));
    }

    public PeerPhone(Application app, String address, int udpPort, int broadcastPort, File saveDir, File... files) {
        this.saveDir = saveDir;
        this.files = files;
        TTDevice device = new TTDevice();
        device.setGuid(UUID.randomUUID().toString());
        device.setDeviceModel("Peer Phone");
        device.setUserName("Peer");
        device.setTcpPort(8612);
        device.setUdpPort(udpPort);
        device.setLanPort(8632);
        device.setLocalDevice(true);
        TTConfig config = new TTConfig();
        config.setSaveDir(saveDir.getPath() + File.separator);
        config.setPreviewDir(saveDir.getPath() + File.separator);
        config.setLocalAddress(address);
        config.setBroadcastAddress("127.255.255.255");
        config.setBroadcastPort(broadcastPort);
        init(WifiRadio.newPhone(app), device, 0, config);
        setDeviceName("Peer");
    }

    /** A file of random bytes, seeded by its size, to send. */
    public static File file(File dir, String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** A sender opens its hotspot; a receiver starts scanning for one. */
    public PeerPhone start() {
        if (files.length > 0)
            createHotspot(getLocalDevice().getDeviceModel());
        else
            startScanApInterval();
        return this;
    }

    public void stop() {
        stop(this);
    }

    /** Stops a phone's SDK, this one's or the app's: scans, connections, servers and hotspot. */
    public static void stop(TTBootstrap phone) {
        phone.pause();
        phone.stopApCreatorInterval();
        phone.release();
        phone.closeHotspot();
        phone.disconnectHotspot();
    }

    /** Offers the files to every phone that has joined, as one message with a child per file. */
    public void offer() {
        Message root = new Message(true);
        root.setId(nextMessageId());
        root.setType(MessageType.FILE_BUNDLE.getNumber());
        for (File file : files) {
            Message msg = new Message(true);
            msg.setId(nextMessageId());
            msg.setType(MessageType.FILE_APP.getNumber());
            msg.setSubject(tag(file));
            msg.setTitle(file.getName());
            msg.setContent(file.getName());
            msg.setFileSize(file.length());
            msg.setResourcePaths(new String[] {file.getPath()});
            root.addChild(msg);
        }
        sendResourceAsServer(root, null);
    }

    /** The app's type tag for a file of this kind, which its own sender puts in the subject. */
    static String tag(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".apk"))
            return FileCategory.APP;
        if (name.endsWith(".mp3"))
            return FileCategory.AUDIO;
        if (name.endsWith(".mp4"))
            return FileCategory.VIDEO;
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") ? FileCategory.PHOTO : null;
    }

    /** Downloads each file of the last offer into the save folder. */
    public void accept() {
        for (Message msg : (List<Message>) offer.getChildren())
            addDownloadTask(msg.getOwner(), msg);
    }

    /** Tells the other side, with the app's own cancel commands, and stops this side. */
    public void cancel() {
        Message msg = new Message(true);
        msg.setId(nextMessageId());
        msg.setType(MessageType.TEXT_CHAT.getNumber());
        if (isServer()) {
            msg.setContent("cmd:svr_cancel");
            sendResourceAsServer(msg, null);
        } else {
            msg.setContent("cmd:cli_cacnel");
            sendResourceAsClient(msg);
        }
        stopOwnSide();
    }

    private void stopOwnSide() {
        if (isServer())
            stopHttpSending();
        else
            stopHttpReceiving();
    }

    /** Waits up to 20 s for the next element, running the main looper, where Wi-Fi events arrive. */
    public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null)
                return item;
        }
        throw new AssertionError("nothing came in 20 s");
    }

    public String next() throws InterruptedException {
        return next(events);
    }

    @Override
    public void onTcpRunningChanged(boolean tcpStarted) {
        events.add(tcpStarted ? "hotspot on" : "hotspot failed");
    }

    @Override
    public void onApScanned(List hotspots) {
        if (hotspots != null) {
            stopScanApInterval();
            connectHotspot(((ScanHotspot) hotspots.get(0)).ssid);
        }
    }

    @Override
    public void onHotspotState(boolean joined) {
        if (!joined)
            startScanApInterval();
    }

    @Override
    public void onConnectRequest(Connection conn, TTDevice device, boolean agreed) {
        events.add((agreed ? "joined by " : "refused ") + device.getDeviceModel());
        if (agreed && files.length > 0)
            offer();
    }

    @Override
    public void onDevicesReceived(Connection conn, TTDevice owner, List devices) {
        events.add("joined " + owner.getDeviceModel());
    }

    @Override
    public void onRoomFull(TTDevice owner) {
        events.add("room full");
    }

    @Override
    public void onDisconnected(Connection conn, boolean authorized) {
        if (conn.getServeableType() == 1)
            events.add("left");
    }

    @Override
    public void onResourceReceived(Connection conn, Message msg) {
        if (msg.getType() == MessageType.TEXT_CHAT.getNumber()) {
            stopOwnSide();
            events.add("cancel " + msg.getContent());
            return;
        }
        offer = msg;
        events.add("offer " + msg.getChildren().size());
        if (autoAccept)
            accept();
    }

    @Override
    public void onRecvTaskChanged(TransferTask task) {
        if (task.status != TaskStatus.PENDING && task.status != TaskStatus.CLIENT_CAN_DOWNLOAD
                && task.status != TaskStatus.RUNNING)
            events.add("received " + task.status + " " + task.message.getTitle());
    }

    @Override
    public void onSendTaskChanged(TransferTask task) {
        if (task.status == TaskStatus.SUCESS || task.status == TaskStatus.FAILED)
            events.add("sent " + task.status + " " + task.message.getTitle());
    }
}
