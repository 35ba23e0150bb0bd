/*
 * Timer task that closes one given connection through the bootstrap's TCP server when it fires.
 */
package transfer.sdk;

import dz.transfer.connection.Connection;

import java.util.TimerTask;

class CloseConnectionTask extends TimerTask {
    final TTBootstrap bootstrap;
    final Connection connection;

    CloseConnectionTask(TTBootstrap bootstrap1, Connection connection1) {
        super();
        bootstrap = bootstrap1;
        connection = connection1;
    }

    @Override
    public void run() {
        bootstrap.tcpServer.closeConnection(connection);
    }
}
