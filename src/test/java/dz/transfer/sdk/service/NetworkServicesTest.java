/*
 * Runs the SDK's network services against each other inside one JVM and checks what each side's
 * decoder callbacks see. The callbacks run on the services' own threads, so they report by adding
 * strings to the shared got queue. Each test reads those strings back in arrival order through
 * next(), which gives null after ten seconds, so a lost message fails an assertEquals instead of
 * hanging the run. Tests that open sockets take ports from freePort or port 0 and stop the
 * services they started in a finally block. Two tests drive ClientTaskManager and
 * DefaultMessageFuture directly, with no socket at all.
 */
package dz.transfer.sdk.service;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import dz.transfer.connection.Connection;
import dz.transfer.core.message.DefaultMessageFuture;
import dz.transfer.core.message.FutureListener;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.core.net.Address;
import dz.transfer.core.net.HostPortAddress;
import dz.transfer.sdk.decoder.DefaultDecoder;
import dz.transfer.sdk.decoder.DefaultEncoder;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.task.ClientTaskManager;
import dz.transfer.sdk.proto.CmdType;
import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import transfer.sdk.DefaultIdGenerator;

/**
 * The SDK's TCP, UDP and HTTP services on loopback, joined as TTBootstrap joins them. Loopback
 * connections come from 127.0.0.1, so the side that listens for TCP is 127.0.0.2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkServicesTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A blocking, thread-safe queue is needed because network threads add to it while the test
     * thread waits on it.
     */
    final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

    /**
     * Describes a device with this guid and UDP port, and fixes its TCP port at 8612; that is why
     * the UDP test expects ":8612" after the replying device's host.
     */
    static DefaultEncoder encoder(String guid, int udpPort) {
        TTDevice d = new TTDevice();
        d.setGuid(guid);
        d.setUdpPort(udpPort);
        d.setTcpPort(8612);
        DefaultEncoder encoder = new DefaultEncoder();
        encoder.notifyDevice(d);
        return encoder;
    }

    /**
     * Returns the decoder it was given, so an anonymous subclass with overridden callbacks can be
     * configured in one expression.
     */
    static DefaultDecoder decoder(String localhost, DefaultDecoder decoder) {
        decoder.setLocalhost(localhost);
        return decoder;
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket at once. The port is
     * therefore only likely, not guaranteed, to be free when a service binds it later. UDP and TCP
     * ports are separate spaces, hence the flag.
     */
    static int freePort(boolean udp) throws IOException {
        if (udp)
            try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    Object next() throws InterruptedException {
        return got.poll(10, SECONDS);
    }

    @Test
    public void tcpServerAndClientExchangeFramedPacketsBothWays() throws Exception {
        DefaultEncoder serverEncoder = encoder("guid-server", 0);
        DefaultEncoder clientEncoder = encoder("guid-client", 0);
        TcpService server = new TcpService();
        server.setParser(decoder("127.0.0.2", new DefaultDecoder() {
            // Runs when the client's REQUEST_CONNECT arrives: it records the joining guid, then
            // answers on the same connection.
            @Override public void onConnectRequest(Connection conn, TTDevice dev) {
                got.add("join " + dev.getGuid());
                // an empty room: no other device has joined yet
                conn.send(serverEncoder.createRoomMessage(CmdType.AGREE_CONNECT, false,
                        DefaultEncoder.convertDevices(new ArrayList<>()), null, null));
            }
        }));
        // Sending REQUEST_CONNECT from onNewConnection means the request goes out as soon as
        // connectTo's connection is up, without the test writing to the socket.
        TcpService client = new TcpService() {
            @Override public void onNewConnection(Connection conn) {
                conn.send(clientEncoder.createRoomMessage(CmdType.REQUEST_CONNECT, false, null, null, null));
            }
        };
        client.setParser(decoder("127.0.0.1", new DefaultDecoder() {
            @Override public void onAgreeConnect(Connection conn, TTDevice dev, java.util.List<TTDevice> peers) {
                got.add("agreed by " + dev.getGuid() + " " + dev.getHost() + ", peers " + peers.size());
            }
        }));
        int port = freePort(false);
        server.setEndpoint(new HostPortAddress("127.0.0.2", port));
        // The server must be listening before connectTo, otherwise the connection is refused.
        server.startServer();
        try {
            client.connectTo(new HostPortAddress("127.0.0.2", port));
            assertEquals("join guid-client", next());
            assertEquals("agreed by guid-server 127.0.0.2, peers 0", next());
        } finally {
            client.stopClient();
            server.stopServer();
        }
    }

    @Test
    public void udpBroadcastAndReplyGoFromOneServiceToAnother() throws Exception {
        int portA = freePort(true);
        int portB = freePort(true);
        DefaultEncoder encoderA = encoder("guid-a", portA);
        DefaultEncoder encoderB = encoder("guid-b", portB);
        UdpService a = new UdpService();
        UdpService b = new UdpService();
        a.setParser(decoder("127.0.0.1", new DefaultDecoder() {
            @Override public void onCreatorScanRequest(TTDevice dev) {
                got.add("request from " + dev.getGuid() + " " + dev.getHost());
                // The cast relies on createRoomMessage returning a UdpMessage when its second
                // argument is true, as both UDP messages in this test do.
                UdpMessage reply = (UdpMessage) encoderA.createRoomMessage(CmdType.SCAN_AP_CREATOR_REPLY, true, null, null, null);
                reply.setAddress(new HostPortAddress(dev.getHost(), dev.getUdpPort()));
                a.sendMessage(reply);
            }
        }));
        b.setParser(decoder("127.0.0.2", new DefaultDecoder() {
            @Override public void onCreatorScanReply(TTDevice dev) {
                got.add("reply from " + dev.getGuid() + " " + dev.getHost() + ":" + dev.getTcpPort());
            }
        }));
        a.setAddress(new HostPortAddress("127.0.0.1", portA));
        a.setBroadcastAddress(new HostPortAddress("127.255.255.255", portB));
        b.setAddress(new HostPortAddress("127.0.0.2", portB));
        b.setBroadcastAddress(new HostPortAddress("127.255.255.255", portA));
        a.start();
        b.start();
        try {
            UdpMessage request = (UdpMessage) encoderB.createRoomMessage(CmdType.SCAN_AP_CREATOR, true, null, null, null);
            request.setBroadcast(true);
            request.setAddress(new HostPortAddress("127.0.0.2", portB));
            b.sendMessage(request);
            // The hosts in both lines are the addresses the two services are bound to; the
            // encoders were given none.
            assertEquals("request from guid-b 127.0.0.2", next());
            assertEquals("reply from guid-a 127.0.0.1:8612", next());
        } finally {
            a.stop();
            b.stop();
        }
    }

    /**
     * Port 0 lets the server pick a free port. baseUrl reads the chosen port back from
     * getServerEndpoint, so it is only meaningful after startServer.
     */
    HttpService startSender() {
        HttpService sender = new HttpService(new DefaultIdGenerator(), null, null);
        sender.setEndpoint(new HostPortAddress("127.0.0.1", 0));
        sender.startServer();
        return sender;
    }

    static String baseUrl(HttpService service) {
        Address addr = service.getServerEndpoint();
        return "http://" + addr.getHost() + ":" + addr.getPort();
    }

    @Test
    public void downloadPathWritesEveryServedFileIntoTheSaveFolder() throws Exception {
        HttpService sender = startSender();
        TTDevice senderDevice = new TTDevice();
        senderDevice.setGuid("guid-s");
        TTDevice receiverDevice = new TTDevice();
        receiverDevice.setGuid("guid-r");
        // A one-element array lets the lambda reach the service it is passed to, since a local
        // variable can't be read inside its own initializer.
        HttpService[] receiver = new HttpService[1];
        receiver[0] = new HttpService(new DefaultIdGenerator(), null, task -> {
            // The listener itself starts the download when a task reaches CLIENT_CAN_DOWNLOAD,
            // which is what moves the queue on. Only the final statuses are recorded.
            if (task.status == TaskStatus.CLIENT_CAN_DOWNLOAD)
                receiver[0].downloadFile(task);
            if (task.status == TaskStatus.SUCESS || task.status == TaskStatus.FAILED)
                got.add(task.filePath + " " + task.status);
        });
        File saveDir = tmp.newFolder("save");
        // three files, so that a batch goes on after the first download's session closes
        byte[][] contents = new byte[3][];
        try {
            for (int i = 0; i < 3; i++) {
                // Sizes are 5, 70005 and 140005 bytes. Seeding Random with i makes each file's
                // content repeatable and different from the others.
                contents[i] = new byte[70000 * i + 5];
                new Random(i).nextBytes(contents[i]);
                File file = tmp.newFile("sent" + i);
                Files.write(file.toPath(), contents[i]);
                Message sent = new Message(true);
                sent.setId(100 + i);
                sender.addSendTask(null, sent, receiverDevice, new String[] {file.getPath()});
            }
            for (int i = 0; i < 3; i++) {
                Message received = new Message(false);
                // remoteId 100 + i pairs each receive task with the send task given id 100 + i
                // above.
                received.setRemoteId(100 + i);
                // guid-r is the guid of receiverDevice, the device the send tasks were addressed
                // to.
                receiver[0].addRecvTask(null, received, senderDevice, contents[i].length, baseUrl(sender), "guid-r",
                        new File(saveDir, "file" + i).getPath());
            }
            // Results are read in queue order. This holds because only one task at a time gets
            // CLIENT_CAN_DOWNLOAD, as the next test shows.
            for (int i = 0; i < 3; i++) {
                File saved = new File(saveDir, "file" + i);
                assertEquals(saved.getPath() + " SUCESS", next());
                assertArrayEquals(contents[i], Files.readAllBytes(saved.toPath()));
            }
        } finally {
            sender.stopServer();
        }
    }

    @Test
    public void aQueuedDownloadThatFailsLeavesTheRunningOneItsSlot() {
        ClientTaskManager recv = new ClientTaskManager();
        recv.setIdGenerator(new DefaultIdGenerator());
        List<TaskStatus> told = new ArrayList<>();
        TTDevice sender = new TTDevice();
        sender.setGuid("guid-s");
        List<TransferTask> tasks = new ArrayList<>();
        // The assertions read told right after addTask without waiting, so the manager reports on
        // the calling thread.
        recv.setStatusListener(task -> { told.add(task.status); tasks.add(task); });
        for (int i = 0; i < 3; i++)
            recv.addTask(null, new Message(false), "file" + i, 10, "guid-r", "http://127.0.0.2:8632", sender);
        assertEquals(Arrays.asList(TaskStatus.CLIENT_CAN_DOWNLOAD, TaskStatus.PENDING, TaskStatus.PENDING), told);

        // The failed status is set in place and then reported, as a download would report it. told
        // grows from 3 to 4 entries, and the one added is the failed task's own report. A fifth
        // entry would mean the third task had been given a slot.
        tasks.get(1).status = TaskStatus.FAILED;
        recv.notifyTaskChanged(tasks.get(1));
        // nothing else starts while the first still downloads
        assertEquals(4, told.size());
    }

    @Test
    public void aSendThatFailsBeforeItsListenerIsSetIsStillReportedToIt() {
        DefaultMessageFuture future = new DefaultMessageFuture(1, null);
        future.fail(new IOException("refused"));
        List<String> heard = new ArrayList<>();
        // Setting a listener on a future that has already failed calls onFailure at once, and only
        // that. Otherwise a failure that came before setListener would be lost.
        future.setListener(new FutureListener() {
            @Override public void onComplete(MessageFuture f, dz.transfer.core.message.Message m) { heard.add("complete"); }
            @Override public void onProgress(MessageFuture f, dz.transfer.core.message.Message m, long l, long n) { }
            @Override public void onFailure(MessageFuture f, dz.transfer.core.message.Message m) { heard.add("failure"); }
        });
        assertEquals(Arrays.asList("failure"), heard);
    }

    /**
     * getResponseCode returns error codes such as 404 and 500 as numbers rather than throwing, and
     * the body is never read. When guid is null the header is left out.
     */
    static int status(String url, String guid) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (guid != null)
            c.setRequestProperty("guid", guid);
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void unknownIdGets404AndMissingGuidGets500() throws Exception {
        HttpService sender = startSender();
        try {
            assertEquals(404, status(baseUrl(sender) + "/?msg_id=7", "guid-r"));
            // The same id gives 500 instead of 404 once the guid header is missing, so the guid is
            // checked before, or apart from, the id lookup.
            assertEquals(500, status(baseUrl(sender) + "/?msg_id=7", null));
        } finally {
            sender.stopServer();
        }
    }
}
