/*
 * HTTP service that routes connection, disconnect and running events to the bootstrap. The
 * constructor hands the id generator and the two task status listeners to HttpService. Every HTTP
 * disconnect is reported with flag true, the value TCP disconnects get only for status-3
 * connections. Message dispatch is left to the superclass unchanged.
 */
package transfer.sdk;

import dz.transfer.connection.Connection;
import dz.transfer.core.message.Message;
import dz.transfer.sdk.service.HttpService;
import dz.transfer.sdk.task.TaskStatusListener;
import dz.transfer.util.Logger;

class HttpServerListener extends HttpService {
    final TTBootstrap bootstrap;

    public HttpServerListener(TTBootstrap bootstrap1, IdGenerator idGenerator, TaskStatusListener statusListener, TaskStatusListener statusListener1) {
        super(idGenerator, statusListener, statusListener1);
        bootstrap = bootstrap1;
    }

    @Override
    public void onDisconnected(Connection connection) {
        bootstrap.onDisconnected(connection, true);
    }

    @Override
    public void dispatchMessage(Connection connection, Message message) {
        super.dispatchMessage(connection, message);
    }

    @Override
    public void onRunningChanged(boolean flag) {
        Logger.info("TTBootstrap", (new StringBuilder("Http \u670D\u52A1 \u542F\u52A8\u5B8C\u6210:")).append(flag).toString());
        bootstrap.onHttpRunningChanged(flag);
    }

    @Override
    public void onNewConnection(Connection connection) {
        bootstrap.onNewConnection(connection);
    }
}
