/*
 * Forms a room from PeerPhone instances, each a TTBootstrap, on separate loopback addresses.
 * Before each test the sender comes up and reports its hotspot, then the receiver joins and both
 * sides report the join. After each test all three phones are stopped, the late one included.
 * Tests reach into the fields of TTBootstrap to stage states such as a silent client or a
 * half-joined connection, then read each phone's events with next().
 */
package transfer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import dz.transfer.connection.Connection;
import dz.transfer.connection.ConnectionManager;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.proto.CmdType;
import dz.transfer.sdk.wifi.DeviceHolder;
import host.PeerPhone;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Two or three phones, each its own TTBootstrap, joining over loopback the way a room forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTBootstrapTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    PeerPhone sender;
    PeerPhone receiver;
    PeerPhone late;

    @Before
    public void openRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = tmp.newFile("note.txt");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        sender = new PeerPhone(app, "127.0.0.2", 8623, 8624, tmp.newFolder("s"), file);
        ((TTBootstrap) sender).maxConnections = 1;
        receiver = new PeerPhone(app, "127.0.0.1", 8624, 8623, tmp.newFolder("r"));
        receiver.autoAccept = false;
        late = new PeerPhone(app, "127.0.0.3", 8625, 8623, tmp.newFolder("l"));
        sender.start();
        assertEquals("hotspot on", sender.next());
        receiver.start();
        assertEquals("joined Peer Phone", receiver.next());
        assertEquals("joined by Peer Phone", sender.next());
    }

    @After
    public void closeRoom() {
        late.stop();
        receiver.stop();
        sender.stop();
    }

    @Test
    public void keepAliveRefreshesLastSeenAndTheCheckDropsOnlyASilentClient() throws Exception {
        Connection client = (Connection) ((TTBootstrap) sender).connections.get(0);
        // A lastKeepAlive of 1 ms marks the value as not yet refreshed, so the loop below can tell
        // when the receiver's keep-alive lands.
        client.setLastKeepAlive(1);
        new KeepAliveTask(receiver).run();
        // Polls for up to 5 s, because the keep-alive is handled on the sender's network thread,
        // not this one.
        for (long end = System.currentTimeMillis() + 5000; client.getLastKeepAlive() == 1 && System.currentTimeMillis() < end;)
            Thread.sleep(10);
        assertTrue(client.getLastKeepAlive() > System.currentTimeMillis() - 5000);

        // 50 s of silence keeps the client and 61 s drops it, so the check's cut-off lies between
        // the two.
        client.setLastKeepAlive(System.currentTimeMillis() - 50000);
        new HeartbeatCheckTask(sender).run();
        assertEquals(1, ((TTBootstrap) sender).connections.size());

        client.setLastKeepAlive(System.currentTimeMillis() - 61000);
        new HeartbeatCheckTask(sender).run();
        assertEquals("left", sender.next());
        assertEquals(0, ((TTBootstrap) sender).connections.size());
        assertEquals("offer 1", receiver.next());
        assertEquals("left", receiver.next());
    }

    @Test
    public void aCreatorReplyToAPhoneStillInTheRoomOpensNoSecondConnection() {
        // Reads the receiver's private client ConnectionManager by reflection, so its connection
        // count can be compared before and after.
        ConnectionManager client = ReflectionHelpers.getField(((TTBootstrap) receiver).tcpServer, "client");
        int connections = client.getConnectionCount();
        // as when a creator scan, restarted after a drop, is answered once the phone is back in
        ((TTBootstrap) receiver).apCreatorScanning = true;
        new BootstrapDecoder(receiver).onCreatorScanReply(sender.getLocalDevice());
        assertEquals(connections, client.getConnectionCount());
    }

    @Test
    public void sendsToOneDevicePassOverAConnectionThatHasNotJoinedYet() throws Exception {
        TTBootstrap server = sender;
        // The receiver's device is what the sender attached to its connection, inside a
        // DeviceHolder.
        TTDevice target = ((DeviceHolder) ((Connection) server.connections.get(0)).getAttachment()).device;
        // as when a phone has connected but not yet asked to join
        Connection joining = new Connection();
        // Inserted at index 0, so any walk over the list meets the unjoined connection before the
        // receiver's.
        server.connections.add(0, joining);
        try {
            Connection client = ((TTBootstrap) receiver).clientConnection;
            client.setLastKeepAlive(1);
            // Success shows up on the receiver, whose clientConnection moves its lastKeepAlive off
            // 1 when the keep-alive arrives.
            server.sendToGuid(CmdType.KEEP_ALIVE, 0, target.getGuid(), server.getLocalDevice(), false);
            for (long end = System.currentTimeMillis() + 5000; client.getLastKeepAlive() == 1 && System.currentTimeMillis() < end;)
                Thread.sleep(10);
            assertTrue(client.getLastKeepAlive() > 1);

            Message offer = new Message(true);
            offer.setType(29);
            offer.addChild(new Message(true));
            server.sendResourceAsServer(offer, target);
            assertEquals("offer 1", receiver.next());
        } finally {
            // Removed in finally, so the hand-made Connection leaves the sender's list whatever
            // the outcome.
            server.connections.remove(joining);
        }
    }

    @Test
    public void aJoinPastTheRoomsSizeIsToldTheRoomIsFull() throws Exception {
        late.start();
        assertEquals("refused Peer Phone", sender.next());
        assertEquals("room full", late.next());
        assertEquals("left", late.next());
        // Still one: the refused phone holds no place, and only the receiver's connection remains.
        assertEquals(1, ((TTBootstrap) sender).connections.size());
    }
}
