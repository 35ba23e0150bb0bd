/*
 * Serves TCP on naga's NIOService: start opens a server socket on the host and port of the given
 * Address and hands accepts to ServerAcceptListener, and listen runs the selector loop on its own
 * thread. The clients table maps ids to sockets; ServerAcceptListener fills it, while close and
 * ServerConnectionListener empty it. sendTo and close look sockets up by id, and findClientId maps
 * a socket back to its id. sendTo attaches a DefaultMessageFuture as writer tag so that packetSent
 * can complete it. stop closes the selector and ends the loop, and getType reports 1, the TCP
 * kind.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.DefaultMessageFuture;
import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.util.Logger;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import naga.ConnectionAcceptor;
import naga.NIOServerSocket;
import naga.NIOService;
import naga.NIOSocket;

public class NioTcpServer extends AbstractTransport {

    /**
     * Raw Hashtable from boxed long id to NIOSocket; its synchronized methods are shared by
     * callbacks fired from selectBlocking and by callers of sendTo and close.
     */
    Hashtable clients = new Hashtable();

    /**
     * Set true by listen and false by stop or by a selectBlocking failure; start throws while it
     * is true.
     */
    boolean running = false;

    NIOService selector;
    Thread thread;

    private void listen() {
        Logger.debug("TTNioTcpServerNew", "listen");

        // A non-null thread means the loop is already running, so no second thread starts and no
        // second onStartResult is sent.
        if (thread != null) {
            Logger.error("TTNioTcpServerNew", "listening");
            return;
        }

        running = true;

        thread = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        // Waits for I/O and dispatches the naga callbacks, so every listener in
                        // this package runs on this thread.
                        selector.selectBlocking();
                    } catch (Exception e) {
                        Logger.error("TTNioTcpServerNew", "err when selectBlocking:" + e.getMessage());
                        // After a failure the loop ends and thread is cleared, so isRunning
                        // returns false; the listener is not told.
                        running = false;
                        thread = null;
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setName("TT_TcpServer");
        thread.start();

        // Success is reported once the thread has started, before any select has run.
        if (listener != null)
            listener.onStartResult(true);
    }

    protected long findClientId(NIOSocket channel) {
        Logger.debug("TTNioTcpServerNew", "getId channel:" + channel + " mClients size:" + clients.size());
        long num;
        // Linear scan comparing sockets by identity, so each lookup costs time in proportion to
        // the number of connections.
        for (Map.Entry<Long, NIOSocket> item : (Set<Map.Entry<Long, NIOSocket>>) clients.entrySet()) {
            if (item.getValue() == channel) {
                num = item.getKey();
                return num;
            }
        }

        return -1;
    }

    @Override
    public MessageFuture sendTo(long id, Message msg) {
        // Only DataBuffer messages can be written; any other Message type throws.
        if (!(msg instanceof DataBuffer)) {
            throw new IllegalArgumentException("msg must instance of ByteArrayMessage");
        }
        MessageFuture future = null;
        DataBuffer message = (DataBuffer) msg;
        NIOSocket client = (NIOSocket) clients.get(id);
        // An unknown id returns a null future instead of throwing.
        if (client == null) {
            Logger.error("TTNioTcpServerNew", "send client not exist");
        } else {
            // The future rides along as the write tag and comes back to
            // ServerConnectionListener.packetSent.
            future = new DefaultMessageFuture(id, msg);
            boolean queued = client.write(message.getData(), future);
            Logger.debug("TTNioTcpServerNew", "send isQueued:" + queued);
            // A null result therefore means either an unknown id or a write that was not queued.
            if (!queued) {
                future = null;
            }
        }

        return future;
    }

    @Override
    public void stop() {
        Logger.debug("TTNioTcpServerNew", "stop");

        // selector is null if start never ran.
        if (selector != null)
            selector.close();

        running = false;
        try {
            // If the loop never started or has already ended, thread is null and the catch logs
            // the resulting exception.
            thread.interrupt();
        } catch (Exception e) {
            Logger.error("TTNioTcpServerNew", "stop error:" + e.getMessage());
        }
        thread = null;

    }

    @Override
    public void close(long id) {
        Logger.debug("TTNioTcpServerNew", "close id:" + id);
        NIOSocket con = (NIOSocket) clients.get(id);
        if (con == null) {
            Logger.error("TTNioTcpServerNew", "close cant find client by id");
            return;
        }

        // Here the socket is closed and removed before onClosed; the broken-connection path
        // reports first and removes after.
        con.close();
        clients.remove(id);

        if (listener != null)
            listener.onClosed(id);
    }

    @Override
    public void start(Address local) {
        Logger.debug("TTNioTcpServerNew", "start local:" + local);

        if (running)
            throw new IllegalStateException("already started");

        if (local == null)
            throw new NullPointerException("local address null");

        this.localAddress = local;
        try {
            selector = new NIOService();
            NIOServerSocket server = selector.openServerSocket(new InetSocketAddress(local.getHost(), local.getPort()), -1);
            // ALLOW accepts every incoming connection without a check.
            server.setConnectionAcceptor(ConnectionAcceptor.ALLOW);
            server.listen(new ServerAcceptListener(this));

            // Reached only if the socket opened; on IOException running stays false and
            // onStartResult(false) is sent instead.
            listen();
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onStartResult(false);
        }
    }

    @Override
    public long connect(Address remote) {
        throw new UnsupportedOperationException("NioServer not support connect function", null);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getType() {
        return 1;
    }
}
