/*
 * Decoder callbacks that turn protocol commands arriving on connections into bootstrap state
 * changes and listener calls. In the server role (isServer) the code also relays: cat status and
 * take-pic requests go on to other members, and chat resources are copied to every other
 * connection. In the client role it updates its own room device list. Connect requests get a new
 * device id and are accepted or refused by room size. Scan and creator-scan requests are answered
 * only by a server.
 */
package transfer.sdk;

import dz.transfer.connection.Connection;
import dz.transfer.sdk.decoder.DefaultDecoder;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.proto.CmdType;
import dz.transfer.sdk.wifi.DeviceHolder;
import dz.transfer.util.Logger;

import java.util.List;

class BootstrapDecoder extends DefaultDecoder {
    final TTBootstrap bootstrap;

    BootstrapDecoder(TTBootstrap bootstrap1) {
        super();
        bootstrap = bootstrap1;
    }

    @Override
    public void onKeepAlive(Connection connection) {
        boolean flag = connection.isServer();
        DeviceHolder deviceholder = (DeviceHolder) connection.getAttachment();
        // A connection with no attached DeviceHolder or device has not identified itself yet, so
        // its heartbeat does not refresh the last keep-alive time.
        if (deviceholder != null && deviceholder.device != null) {
            long l = System.currentTimeMillis();
            Logger.debug("TTBootstrap#KeepAlive", (new StringBuilder("\u6536\u5230\u5FC3\u8DF3:")).append(deviceholder.device.getDeviceModel()).append(" server:").append(flag).append(" timeSpan:").append(l).toString());
            connection.setLastKeepAlive(l);
        }
    }

    @Override
    public void onCatStatusChanged(Connection connection, TTDevice ttdevice) {
        // A server applies the change itself and then relays it to every other connection,
        // skipping the source so the sender does not get its own update back. A client instead
        // copies the new status onto its room list before notifying.
        if (bootstrap.isServer()) {
            bootstrap.onCatStatusChanged(connection, ttdevice);
            for (Connection connection2 : (List<Connection>) bootstrap.connections) {
                if (connection2 != connection) {
                    bootstrap.sendDeviceStatusCmd(connection2, CmdType.CAT_STATUS_CHANGED, ttdevice);
                }
            }
        } else {
            for (TTDevice ttdevice1 : (List<TTDevice>) bootstrap.roomDevices) {
                // Matching uses TTDevice.equals, and every equal entry is updated, not only the
                // first.
                if (ttdevice1.equals(ttdevice)) {
                    ttdevice1.setCatStatus(ttdevice.getCatStatus());
                }
            }
            bootstrap.onCatStatusChanged(connection, ttdevice);
        }
    }

    @Override
    public void onCatTakePic(Connection connection, TTDevice ttdevice, String s) {
        super.onCatTakePic(connection, ttdevice, s);
        Logger.info("TTBootstrap", (new StringBuilder("\u6536\u5230\u732B\u773C\u62CD\u7167\u8BF7\u6C42: \u6765\u81EA remote:")).append(ttdevice).append(" targetGuid:").append(s).toString());
        // Server routing by targetGuid: a null guid is only logged, and the server's own guid
        // (compared case-insensitively) is handled locally. Any other guid is forwarded with
        // sendToGuid. A client always handles the request locally.
        if(bootstrap.isServer()) {
            Logger.info("TTBootstrap", (new StringBuilder("\u6536\u5230\u732B\u773C\u62CD\u8BF7\u6C42\uFF0Ctcp \u670D\u52A1\uFF0C\u68C0\u67E5\u662F\u5426\u9700\u8981\u8F6C\u53D1")).toString());
            if(s == null)
                Logger.info("TTBootstrap", (new StringBuilder("\u6CA1\u6709targetGuid")).toString());
            else
            if(bootstrap.localDevice.getGuid().equalsIgnoreCase(s)) {
                Logger.info("TTBootstrap", (new StringBuilder("targetGuid\u4E3A\u670D\u52A1\u5668\u672C\u8EAB\uFF0C\u4E0D\u8F6C\u53D1")).toString());
                bootstrap.onCatTakePic(ttdevice);
            } else
                bootstrap.sendToGuid(CmdType.CAT_TAKE_PIC, 0, s, ttdevice, true);

        } else {
            bootstrap.onCatTakePic(ttdevice);
        }
    }

    @Override
    public void onAgreeConnect(Connection connection, TTDevice ttdevice, List list) {
        // Status 3 is the state onDisconnected checks before broadcasting a departure. The client
        // sets it once the server agrees, then stores the device list, notifies listeners and
        // starts its heartbeat.
        connection.setStatus(3);
        bootstrap.updateDeviceList(ttdevice, list);
        bootstrap.onDevicesReceived(connection, ttdevice, list);
        bootstrap.startKeepAlive();
    }

    @Override
    public void onNewChatResource(Connection connection, Message message) {
        Logger.info("TTBootstrap", (new StringBuilder("\u6536\u5230\u6D88\u606F:")).append(message).toString());
        Message message0 = null;
        // The copy is made only on a server with at least one connection. It is taken before
        // setOwner changes the original below, and its id is replaced by its remote id for
        // relaying.
        if(bootstrap.isServer() && bootstrap.connections.size() > 0) {
            try {
                message0 = message.copy();
                message0.setId(message0.getRemoteId());
            } catch (CloneNotSupportedException clonenotsupportedexception) {
                clonenotsupportedexception.printStackTrace();
            }
        }
        // The preview is parsed and the resource and its children are given their owner before
        // listeners see it.
        bootstrap.parseMessagePreview(message);
        message.setOwner(connection);
        if (message.getChildren() != null)
            for (Message child : (List<Message>) message.getChildren())
                child.setOwner(connection);
        bootstrap.onResourceReceived(connection, message);
        if(bootstrap.isServer()) {
            Logger.info("TTBootstrap", (new StringBuilder("\u8F6C\u53D1\u6D88\u606F")).toString());
            // Relays to every connection except the source. A failure on one connection is logged,
            // and the loop goes on with the rest.
            for (Connection conn : (List<Connection>) bootstrap.connections) {
                if(conn != connection)
                    try {
                        bootstrap.sendResourceWithQueue(conn, message0, message0.getDevice(), true);
                    } catch(Exception exception) {
                        exception.printStackTrace();
                        Logger.error("TTBootstrap", (new StringBuilder("sendResourceWithQueue close exp:")).append(exception.getMessage()).toString());
                    }
            }
        }
    }

    @Override
    public void onServerClosed(TTDevice dev) {
        bootstrap.onServerClosed(dev);
    }

    @Override
    public void onScanReply(TTDevice dev, List list) {
        bootstrap.onDevicesUpdated(dev, list);
    }

    @Override
    public void onConnectRequest(Connection connection, TTDevice dev) {
        // A fresh id is assigned even when the room turns out to be full.
        int newDevId = bootstrap.idGenerator.nextDeviceId();
        dev.setDeviceId(newDevId);
        boolean agreeConnect = false;
        // The room counts as full only when the connection count exceeds maxConnections. With
        // maxConnections 4, a count of 5 is refused with a room-full reply and a close, while a
        // count of 4 is accepted.
        if(bootstrap.tcpServer.getConnectionCount() > bootstrap.maxConnections) {
            Logger.info("TTBootstrap", (new StringBuilder("\u623F\u95F4\u5DF2\u6EE1 \u6700\u591A:")).append(bootstrap.maxConnections).toString());
            bootstrap.replyRoomFullCmd(connection);
            bootstrap.closeConnection(connection, 500);
        } else {
            Logger.info("TTBootstrap", (new StringBuilder("\u540C\u610F\u8FDE\u63A5")).toString());
            // On acceptance, status 3 is set before the join reply with the current device list
            // goes out. The other members are then told of the new device.
            connection.setStatus(3);
            bootstrap.sendJoinRoomReply(connection, true, bootstrap.getConnectedDevices());
            bootstrap.broadcastRoomChange(true, dev, connection);
            agreeConnect = true;
        }
        // Listeners always hear of the request, and agreeConnect tells them whether it was
        // accepted.
        bootstrap.onConnectRequest(connection, dev, agreeConnect);
    }

    @Override
    public void onRoomInfo(Connection connection, TTDevice dev, List list) {
        bootstrap.updateDeviceList(dev, list);
        bootstrap.onRoomInfo(connection, dev, list);
    }

    @Override
    public void onScanRequest(TTDevice dev) {
        bootstrap.onScanRequest(dev);
        // Every role reports the scan request, but only a server answers, to the requester's host
        // and UDP port.
        if(bootstrap.isServer()) {
            bootstrap.replyScanRequest(dev.getHost(), dev.getUdpPort());
        }
    }

    @Override
    public void onCreatorScanRequest(TTDevice dev) {
        Logger.info("TTBootstrap", (new StringBuilder("\u63A5\u6536\u5230\u626B\u63CF\u70ED\u70B9\u521B\u5EFA\u8005 :")).append(dev.getHost()).toString());
        if(bootstrap.isServer())
            bootstrap.replyApCreatorScan(dev.getHost(), dev.getUdpPort());
    }

    @Override
    public void onCreatorScanReply(TTDevice dev) {
        Logger.info("TTBootstrap", (new StringBuilder("\u626B\u63CF\u5230AP\u521B\u5EFA\u8005")).toString());
        // Replies that arrive after scanning stopped are ignored, and a device that still has its
        // connection to the room opens no second one, so the device connects only once.
        if(bootstrap.apCreatorScanning) {
            // Scanning is stopped before any connect, whether or not a connection is then made.
            bootstrap.stopApCreatorInterval();
            if(!bootstrap.hasClientConnection())
                bootstrap.connectDevice(dev);
        }
    }

    @Override
    public void onDeviceEnterRoom(TTDevice dev) {
        bootstrap.updateDevice(dev);
        bootstrap.onDeviceEnterRoom(dev);
    }

    @Override
    public void onDeviceLeaveRoom(TTDevice dev) {
        // The device entry and its client tasks, keyed by guid, are removed before listeners are
        // told.
        bootstrap.removeDevice(dev);
        bootstrap.removeClientTasks(dev.getGuid());
        bootstrap.onDeviceLeaveRoom(dev);
    }

    @Override
    public void onRoomFull(TTDevice dev) {
        bootstrap.onRoomFull(dev);
    }

    @Override
    public void onCloseRoom(TTDevice dev) {
        bootstrap.onCloseRoom(dev);
    }
}
