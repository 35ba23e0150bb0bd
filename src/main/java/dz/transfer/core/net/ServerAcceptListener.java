package dz.transfer.core.net;

import dz.transfer.util.Logger;
import java.io.IOException;

/**
 * Registers each accepted connection with the server under its accept time.
 */
class ServerAcceptListener extends c.q {

    final NioTcpServer server;

    ServerAcceptListener(NioTcpServer server) {
        this.server = server;
    }

    @Override
    public void a(c.j connection) {
        Logger.debug("TTNioTcpServerNew", "newConnection");

        // Two accepts in the same millisecond share an id and the later entry overwrites the
        // earlier.
        long time = System.currentTimeMillis();
        // The connection listener is set before the map entry exists; an event arriving in between
        // would be logged as an unknown id and dropped.
        connection.a(new ServerConnectionListener(server));
        server.clients.put(time, connection);

        if (server.listener != null) {
            Address address = new HostPortAddress(connection.a());
            server.listener.onConnect(time, true, address);
        }
    }

    @Override
    public void a(IOException exception) {
        Logger.debug("TTNioTcpServerNew", "acceptFailed");
    }

    @Override
    public void a(Exception exception) {
        Logger.error("TTNioTcpServerNew", "serverSocketDied");
    }
}
