/*
 * Relays naga socket events for connections made by a TcpClient into that client's connection
 * table and its listener. When a connection opens, the socket is stored in client.clients under a
 * fresh id and onConnect is sent with false as second argument, where the server path passes true.
 * A break sends onClosed and drops the entry, received bytes reach onReceive as a DataBuffer, and
 * a finished write completes the MessageFuture given as the writer tag. Events for sockets not
 * found in the table are logged and ignored.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.util.Logger;

import naga.NIOSocket;
import naga.SocketObserverAdapter;

class ClientConnectionListener extends SocketObserverAdapter {

    final TcpClient client;

    ClientConnectionListener(TcpClient client) {
        this.client = client;
    }

    @Override
    public void connectionOpened(NIOSocket connection) {
        Logger.debug("TTNioClient", "connectionOpened");

        // A null connection is neither stored nor reported.
        if (connection != null) {
            // The open time becomes the connection id; two connections opened in the same
            // millisecond still get ids of their own.
            long time = AbstractTransport.nextId();
            client.clients.put(time, connection);

            if (client.listener != null) {
                Address address = new HostPortAddress(connection.getAddress());
                client.listener.onConnect(time, false, address);
            }
        }
    }

    @Override
    public void connectionBroken(NIOSocket connection, Exception exception) {
        Logger.debug("TTNioClient", "connectionBroken");

        // -1 is the not-found result from the table lookup; without an id nothing can be reported.
        long id = client.getId(connection);
        if (id == -1) {
            Logger.error("TTNioClient", "connectionBroken cant not find id");
            return;
        }

        // The entry is removed only after onClosed, so during that callback the id still maps to
        // the socket in client.clients.
        if (client.listener != null) {
            client.listener.onClosed(id);
        }
        client.clients.remove(id);
    }

    @Override
    public void packetReceived(NIOSocket connection, byte[] data) {
        Logger.debug("TTNioClient", "packetReceived");
        long id = client.getId(connection);
        if (id == -1) {
            Logger.error("TTNioClient", "packetReceived cant not find id");
            return;
        }

        Logger.debug("TTNioClient", "packetReceived len:" + data.length);

        if (client.listener != null) {
            // Each packet gets its own DataBuffer spanning the whole received array, from 0 to
            // data.length.
            DataBuffer message = new DataBuffer();
            message.setRange(data, 0, data.length);
            client.listener.onReceive(id, message);
        }
    }

    @Override
    public void packetSent(NIOSocket connection, Object writerData) {
        Logger.debug("TTNioClient", "packetSent");
        // writerData is the tag passed as second argument to NIOSocket.write; without it there is
        // no future to complete.
        if (writerData == null) {
            Logger.error("TTNioClient", "packetSent tag null");
            return;
        }

        ((MessageFuture) writerData).complete();
    }
}
