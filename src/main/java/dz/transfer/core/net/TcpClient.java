package dz.transfer.core.net;

import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.DefaultMessageFuture;
import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.util.Logger;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import naga.NIOService;
import naga.NIOSocket;

/**
 * TCP client transport, the client side of NioTcpServer. Its selector thread starts with the first
 * connect; ClientConnectionListener keys each socket by the time it opened.
 */
public class TcpClient extends AbstractTransport {

    /**
     * Maps Long ids to NIOSockets; ClientConnectionListener fills it and close removes from it.
     */
    Hashtable clients = new Hashtable();

    NIOService selector;
    Thread thread;

    /**
     * Synchronized with stop, so there is one selector thread at a time. After stop, the next
     * connect makes a new one.
     */
    private synchronized void listen() throws IOException {
        if (thread != null)
            return;
        final NIOService service = new NIOService();
        selector = service;
        thread = new Thread(new Runnable() {
            public void run() {
                // The loop ends when stop closes the service or a select fails.
                while (service.isOpen()) {
                    try {
                        service.selectBlocking();
                    } catch (Exception e) {
                        Logger.error("TTNioClient", "err when selectBlocking:" + e.getMessage());
                        break;
                    }
                }
            }
        });
        thread.setName("TT_TcpClient");
        // nothing stops the client's selector when the app goes, so it must not keep the VM
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns -1 when the connection is not in the map.
     */
    long getId(NIOSocket socket) {
        for (Map.Entry<Long, NIOSocket> item : (Set<Map.Entry<Long, NIOSocket>>) clients.entrySet()) {
            // Compared by identity, not equals.
            if (item.getValue() == socket)
                return item.getKey();
        }
        return -1;
    }

    @Override
    public MessageFuture sendTo(long id, Message msg) {
        if (!(msg instanceof DataBuffer)) {
            throw new IllegalArgumentException("msg must instance of ByteArrayMessage");
        }
        NIOSocket client = (NIOSocket) clients.get(id);
        if (client == null) {
            Logger.error("TTNioClient", "send client not exist");
            return null;
        }
        MessageFuture future = new DefaultMessageFuture(id, msg);
        // null when the write is refused, just as for an unknown id.
        return client.write(((DataBuffer) msg).getData(), future) ? future : null;
    }

    @Override
    public synchronized void stop() {
        if (selector != null)
            selector.close();
        thread = null;
    }

    @Override
    public void close(long id) {
        NIOSocket con = (NIOSocket) clients.remove(id);
        if (con == null) {
            Logger.error("TTNioClient", "close cant find client by id");
            return;
        }
        // onClosed is told only for ids found in the map.
        con.close();
        if (listener != null)
            listener.onClosed(id);
    }

    @Override
    public void start(Address local) {
        throw new UnsupportedOperationException("TcpClient only connects");
    }

    /**
     * The socket opens on the selector thread, which reports it through onConnect under its open
     * time; the id returned here only tells that the connect was started. It is 0, never an open
     * time: the selector may report the socket before this returns, and the caller's entry under
     * the same id would then replace the connection that onConnect made.
     */
    @Override
    public long connect(Address remote) {
        try {
            listen();
            NIOSocket socket = selector.openSocket(remote.getHost(), remote.getPort());
            socket.listen(new ClientConnectionListener(this));
            return 0;
        } catch (IOException e) {
            Logger.error("TTNioClient", "connect exp:" + e.getMessage());
            // -1 means the connect never started; 0 above means it did.
            return -1;
        }
    }

    /**
     * Always true: a client needs no start before connect.
     */
    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public int getType() {
        return 1;
    }
}
