/*
 * TCP service callbacks that keep the bootstrap's connection bookkeeping in step. A connection
 * this device opened becomes clientConnection and sends a join request. Accepted connections join
 * the connections list and start heartbeat checks, and disconnects undo either case. Only
 * serveable type 1 connections are tracked; type 2 is only logged. Every event is then passed on
 * to the bootstrap.
 */
package transfer.sdk;

import dz.transfer.connection.Connection;
import dz.transfer.sdk.service.TcpService;
import dz.transfer.sdk.wifi.DeviceHolder;
import dz.transfer.util.Logger;

class ConnectionEventHandler extends TcpService {
    final TTBootstrap bootstrap;

    ConnectionEventHandler(TTBootstrap bootstrap1) {
        super();
        bootstrap = bootstrap1;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // A stopped TCP service is reported as error 1, the same code ApCreatorScanTask reports.
        bootstrap.onError(1);
    }

    @Override
    public void onDisconnected(Connection connection) {
        // This is read before the status is reset to 0 below, because both the departure broadcast
        // and the listener call depend on it.
        boolean flag = connection.getStatus() == 3;
        Logger.info("TTBootstrap", (new StringBuilder("\u8FDE\u63A5\u65AD\u5F00\uFF0C\u662F\u5426\u5DF2\u8BA4\u8BC1:")).append(flag).append(" conn:").append(connection).toString());
        if(connection.getServeableType() == 1) {
            // Losing the device's own link to the room clears the device lists and stops the
            // heartbeat. Losing a member link announces the departure only if the member reached
            // status 3, then resets the status and removes the link from connections.
            if(bootstrap.clientConnection == connection) {
                bootstrap.clientConnection = null;
                bootstrap.clearDeviceLists();
                bootstrap.stopKeepAlive();
            } else {
                if(flag) {
                    DeviceHolder deviceholder = (DeviceHolder) connection.getAttachment();
                    bootstrap.broadcastRoomChange(false, deviceholder.device, connection);
                }
                connection.setStatus(0);
                bootstrap.connections.remove(connection);
            }
        }
        bootstrap.onDisconnected(connection, flag);
    }

    @Override
    public void onRunningChanged(boolean flag) {
        Logger.info("TTBootstrap", (new StringBuilder("TCP\u670D\u52A1 \u542F\u52A8\u5B8C\u6210:")).append(flag).toString());
        bootstrap.updateAvatar();
        // The device is marked as room owner whether flag is true or false.
        bootstrap.localDevice.setRoomOwner(true);
        bootstrap.onTcpRunningChanged(flag);
    }

    @Override
    public void onNewConnection(Connection connection) {
        if(connection.getServeableType() == 1) {
            if(!connection.isServer()) {
                bootstrap.updateAvatar();
                bootstrap.clientConnection = connection;
                bootstrap.sendJoinRoomCmd(connection);
            } else {
                // The keep-alive time is seeded with the accept time before the heartbeat check
                // starts.
                connection.setLastKeepAlive(System.currentTimeMillis());
                bootstrap.connections.add(connection);
                bootstrap.startHeartbeatCheck();
            }
        } else
        if(connection.getServeableType() == 2)
            Logger.info("TTBootstrap", (new StringBuilder("\u65B0\u7684HTTP\u8FDE\u63A5")).toString());
        bootstrap.onNewConnection(connection);
    }
}
