/*
 * Handles accepts on the socket opened by NioTcpServer.start. Each new connection gets a fresh id,
 * a ServerConnectionListener for its later events, an entry in server.clients and an onConnect
 * with true as second argument. Accept failures and a dead server socket are only logged.
 */
package dz.transfer.core.net;

import dz.transfer.util.Logger;
import java.io.IOException;

import naga.NIOSocket;
import naga.ServerSocketObserverAdapter;

class ServerAcceptListener extends ServerSocketObserverAdapter {

    final NioTcpServer server;

    ServerAcceptListener(NioTcpServer server) {
        this.server = server;
    }

    @Override
    public void newConnection(NIOSocket connection) {
        Logger.debug("TTNioTcpServerNew", "newConnection");

        // Two accepts in the same millisecond still get ids of their own.
        long time = AbstractTransport.nextId();
        // The per-socket observer finds this id again through findClientId once the socket is in
        // server.clients.
        connection.listen(new ServerConnectionListener(server));
        server.clients.put(time, connection);

        if (server.listener != null) {
            Address address = new HostPortAddress(connection.getAddress());
            server.listener.onConnect(time, true, address);
        }
    }

    @Override
    public void acceptFailed(IOException exception) {
        Logger.debug("TTNioTcpServerNew", "acceptFailed");
    }

    @Override
    public void serverSocketDied(Exception exception) {
        Logger.error("TTNioTcpServerNew", "serverSocketDied");
    }
}
