/*
 * Per-socket observer for accepted connections. Each event is mapped back to an id through
 * NioTcpServer.findClientId and passed to the server's listener: a break becomes onClosed followed
 * by removal from server.clients, received bytes become a DataBuffer, and a finished write
 * completes the future that sendTo attached. Events for sockets no longer in the table are logged
 * and dropped.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.util.Logger;

import naga.NIOSocket;
import naga.SocketObserverAdapter;

class ServerConnectionListener extends SocketObserverAdapter {

    final NioTcpServer server;

    ServerConnectionListener(NioTcpServer server) {
        this.server = server;
    }

    @Override
    public void connectionBroken(NIOSocket connection, Exception exception) {
        Logger.error("TTNioTcpServerNew", "connectionBroken");
        // A socket already removed by NioTcpServer.close yields -1 here, so onClosed is not sent a
        // second time.
        long id = server.findClientId(connection);
        if (id == -1) {
            Logger.error("TTNioTcpServerNew", "connectionBroken cant not find id");
            return;
        }

        if (server.listener != null)
            server.listener.onClosed(id);

        server.clients.remove(id);
    }

    @Override
    public void packetReceived(NIOSocket connection, byte[] data) {
        Logger.verbose("TTNioTcpServerNew", "packetReceived");
        // Every packet pays for a full scan of the clients table.
        long id = server.findClientId(connection);
        if (id == -1) {
            Logger.error("TTNioTcpServerNew", "packetReceived cant not find id");
            return;
        }

        Logger.debug("TTNioTcpServerNew", "packetReceived len:" + data.length);

        if (server.listener != null) {
            DataBuffer message = new DataBuffer();
            message.setRange(data, 0, data.length);
            server.listener.onReceive(id, message);
        }
    }

    @Override
    public void packetSent(NIOSocket connection, Object writerData) {
        Logger.verbose("TTNioTcpServerNew", "packetSent");
        // sendTo always passes a non-null future, so a null tag comes only from some other write
        // call.
        if (writerData == null) {
            Logger.error("TTNioTcpServerNew", "packetSent tag null");
            return;
        }

        ((MessageFuture) writerData).complete();
    }
}
