package dz.transfer.sdk.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import dz.transfer.connection.Connection;
import dz.transfer.connection.EndPoint;
import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.core.net.HostPortAddress;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.proto.CmdType;
import dz.transfer.sdk.proto.PacketHead;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Packets from DefaultEncoder decoded as TTBootstrap's decoder receives them, from 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultDecoderTest {

    final List<Object> events = new ArrayList<>();
    /**
     * Each callback appends what it got, so the events list follows decoding order. onAgreeConnect
     * adds two entries: the device, then the peer list.
     */
    final DefaultDecoder decoder = new DefaultDecoder() {
        @Override public void onCreatorScanRequest(TTDevice d) { events.add(d); }
        @Override public void onCreatorScanReply(TTDevice d) { events.add(d); }
        @Override public void onConnectRequest(Connection c, TTDevice d) { events.add(d); }
        @Override public void onAgreeConnect(Connection c, TTDevice d, List<TTDevice> peers) { events.add(d); events.add(peers); }
        @Override public void onDeviceEnterRoom(TTDevice d) { events.add(d); }
        @Override public void onKeepAlive(Connection c) { events.add(c); }
        @Override public void onNewChatResource(Connection c, Message m) { events.add(m); }
        @Override public void onWrongHead() { events.add("wrong head"); }
        @Override public void onWrongBody() { events.add("wrong body"); }
    };
    /**
     * The connection the non-UDP packets are decoded on; keep-alives are reported with this
     * object.
     */
    final Connection conn = new Connection();
    final DefaultEncoder encoder = new DefaultEncoder();
    final TTDevice sender = device("guid-s", "Sam", "Pixel");
    final TTDevice peer = device("guid-p", "Pat", "Nexus");

    public DefaultDecoderTest() {
        decoder.setLocalhost("127.0.0.1");
        conn.setEndPoint(new EndPoint(null, new HostPortAddress("127.0.0.2", 40000)));
        // The encoder puts this device into the packets it creates, which is why decoded devices
        // and resources match sender.
        encoder.notifyDevice(sender);
    }

    /**
     * Every device gets the same three ports, so devices differ only by guid, name and model.
     */
    static TTDevice device(String guid, String name, String model) {
        TTDevice d = new TTDevice();
        d.setGuid(guid);
        d.setUserName(name);
        d.setDeviceModel(model);
        d.setUdpPort(8621);
        d.setTcpPort(8612);
        d.setLanPort(8632);
        return d;
    }

    /**
     * Compares the six fields as one list, so a failure shows all of them at once.
     */
    static void assertDevice(TTDevice expected, Object actual) {
        TTDevice d = (TTDevice) actual;
        assertEquals(Arrays.asList(expected.getGuid(), expected.getUserName(), expected.getDeviceModel(),
                        expected.getUdpPort(), expected.getTcpPort(), expected.getLanPort()),
                Arrays.asList(d.getGuid(), d.getUserName(), d.getDeviceModel(), d.getUdpPort(), d.getTcpPort(),
                        d.getLanPort()));
    }

    void udp(CmdType type) {
        // Room messages created with true are cast to UdpMessage and given the sender's address on
        // port 8621, the devices' UDP port.
        UdpMessage msg = (UdpMessage) encoder.createRoomMessage(type, true, null, null, null);
        msg.setAddress(new HostPortAddress("127.0.0.2", 8621));
        decoder.onMessage(null, msg);
    }

    /**
     * Every resource carries a base URL on port 8632, the devices' LAN port.
     */
    static Message resource(int id, int type, String title, long size) {
        Message m = new Message(true);
        m.setId(id);
        m.setType(type);
        m.setTitle(title);
        m.setFileSize(size);
        m.setBaseUrl("http://127.0.0.2:8632");
        return m;
    }

    @Test
    public void everyPacketKindArrivesWithTheFieldsTheReceiverReads() {
        udp(CmdType.SCAN_AP_CREATOR);
        udp(CmdType.SCAN_AP_CREATOR_REPLY);
        decoder.onMessage(conn, encoder.createRoomMessage(CmdType.REQUEST_CONNECT, false, null, null, null));
        decoder.onMessage(conn, encoder.createRoomMessage(CmdType.AGREE_CONNECT, false,
                DefaultEncoder.convertDevices(Arrays.asList(peer)), null, null));
        decoder.onMessage(conn, encoder.createRoomMessage(CmdType.DEVICE_INTO_ROOM, false,
                DefaultEncoder.convertDevices(Arrays.asList(peer)), null, null));
        decoder.onMessage(conn, encoder.createRoomMessage(CmdType.KEEP_ALIVE, false, null, null, null));
        Message bundle = resource(7, 29, "two files", 0);
        bundle.addChild(resource(8, 26, "a.apk", 1234));
        bundle.addChild(resource(9, 24, "b.jpg", 5678));
        decoder.onMessage(conn, encoder.createFromResource(bundle, null));

        // There are eight events: the two scans, the connect request, the agreement's device and
        // peer list, the device entering the room, the keep-alive and the resource.
        assertEquals(8, events.size());
        for (int i : new int[] {0, 1, 2, 3})
            assertDevice(sender, events.get(i));
        // The scan reply's device takes its host from the UDP sender address.
        assertEquals("127.0.0.2", ((TTDevice) events.get(1)).getHost());
        // The agreement's peer list holds the peer, and DEVICE_INTO_ROOM reports the peer itself.
        assertDevice(peer, ((List<?>) events.get(4)).get(0));
        assertDevice(peer, events.get(5));
        assertSame(conn, events.get(6));

        Message got = (Message) events.get(7);
        // The decoded bundle keeps the sent id as its remote id, along with its type and title.
        assertEquals(Arrays.asList(7, 29, "two files"), Arrays.asList(got.getRemoteId(), got.getType(), got.getTitle()));
        assertDevice(sender, got.getDevice());
        assertEquals(2, got.getChildren().size());
        Message child = (Message) got.getChildren().get(1);
        // The children keep their order, and each one carries the sender device and its base URL.
        assertEquals(Arrays.asList(9, 24, "b.jpg", 5678L, "http://127.0.0.2:8632"), Arrays.asList(child.getRemoteId(),
                child.getType(), child.getTitle(), child.getFileSize(), child.getBaseUrl()));
        assertDevice(sender, child.getDevice());
        assertEquals("a.apk", ((Message) got.getChildren().get(0)).getTitle());
    }

    static DataBuffer chunk(byte[] data, int from, int to) {
        DataBuffer b = new DataBuffer();
        b.setData(Arrays.copyOfRange(data, from, to));
        return b;
    }

    @Test
    public void splitJoinedShortAndBadFramesGetTheDecodersHandling() {
        // The resource and keep-alive frames are joined into one array, which is then fed back in
        // chunks as a stream of reads.
        byte[] res = encoder.createFromResource(resource(3, 26, "c.apk", 10), null).getData();
        byte[] keepAlive = encoder.createRoomMessage(CmdType.KEEP_ALIVE, false, null, null, null).getData();
        byte[] joined = new byte[res.length + keepAlive.length];
        System.arraycopy(res, 0, joined, 0, res.length);
        System.arraycopy(keepAlive, 0, joined, res.length, keepAlive.length);

        // one resource split over two reads, the second also holding a whole keep-alive
        decoder.onMessage(conn, chunk(joined, 0, 20));
        // The first 20 bytes are not a whole frame, so nothing is decoded yet.
        assertEquals(0, events.size());
        // The rest of the data completes the resource and also holds a whole keep-alive, so one
        // read gives two events.
        decoder.onMessage(conn, chunk(joined, 20, joined.length));
        assertEquals("c.apk", ((Message) events.get(0)).getTitle());
        assertSame(conn, events.get(1));

        // a head split over two reads is joined, not dropped
        decoder.onMessage(conn, chunk(keepAlive, 0, 10));
        // Ten bytes are shorter than a head, so the decoder waits instead of reporting a wrong
        // head.
        assertEquals(2, events.size());
        decoder.onMessage(conn, chunk(keepAlive, 10, keepAlive.length));
        assertSame(conn, events.get(2));

        // a body that is not a CommandPacket, then a good frame
        byte[] bad = new byte[18];
        // The frame is 18 bytes: a 15-byte head followed by 3 body bytes.
        System.arraycopy(new PacketHead(1, 1, 3).toByteArray(), 0, bad, 0, 15);
        bad[15] = 0x0A; // field 1 as length-delimited, 5 bytes long, but only 1 follows
        bad[16] = 0x05;
        // The broken field is reported as a wrong body, and the decoder must still read the good
        // frame that follows.
        decoder.onMessage(conn, chunk(bad, 0, bad.length));
        assertEquals("wrong body", events.get(3));
        decoder.onMessage(conn, chunk(keepAlive, 0, keepAlive.length));
        // The keep-alive after the bad frame is the fifth event, so the bad frame did not stall
        // the stream.
        assertEquals(5, events.size());
    }
}
