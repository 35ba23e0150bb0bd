/*
 * Receives the transfer SDK's callbacks and turns them into events posted on EventBusHolder, while
 * also driving manager.transferClient directly (stopping or restarting hotspot scans, connecting
 * to a hotspot). Task callbacks feed the shared progress trackers on the manager, post the tracker
 * when it reports a change, and save a history record for each task that succeeds. The receiver
 * tracker is created on first use, but onSendTaskChanged dereferences manager.senderTask directly,
 * so that tracker must already exist before a send starts. Connection callbacks separate the
 * sender role from the receiver role using transferClient.isServer and hasClientConnection.
 */
package com.pelleria.share.transfer;

import com.pelleria.share.history.HistoryItem;
import com.pelleria.share.log.Logger;
import com.pelleria.share.stats.Analytics;

import dz.transfer.connection.Connection;
import transfer.sdk.TTBootstrap;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.proto.MessageType;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.wifi.DeviceHolder;
import dz.transfer.sdk.wifi.ScanHotspot;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件传输回调处理
 */
class TransferEventListener extends TTBootstrap {

    /**
     * Shared owner of the client, the context and both trackers; the callbacks read and write its
     * fields.
     */
    final TransferManager manager;

    TransferEventListener(TransferManager manager) {
        this.manager = manager;
    }

    /**
     * 创建历史记录
     * @param task 传输任务
     * @param isSender 是否为发送端
     * @return 历史记录
     */
    public HistoryItem createHistoryItem(TransferTask task, boolean isSender) {
        HistoryItem item = new HistoryItem();
        item.lastTime = System.currentTimeMillis();
        item.filePath = isSender ? task.filePaths[0] : task.filePath;
        item.mime = task.message.getSubject();
        item.packageName = task.message.getSaveDir();
        item.displayText = task.message.getContent();
        item.size = task.totalBytes;
        item.isSender = isSender;
        item.apkVersion = task.message.getTempPath();
        item.loadIcon(manager.context);
        return item;
    }

    @Override
    public void onDevicesReceived(Connection connection, TTDevice remoteDevice, List preDownloads) {
        Logger.debug("TransferManager", "onAgreeConnect remote:" + remoteDevice);
        TransferEvent event = new TransferEvent(TransferEventType.ReceiverConnectSuccess);
        EventBusHolder.getInstance().post(event);
    }

    @Override
    public void onConnectRequest(Connection connection, TTDevice remoteDevice, boolean isConnected) {
        Logger.debug("TransferManager", "onRequestConnect:" + remoteDevice + " agree:" + isConnected);
        if (isConnected) {
            DeviceEvent event = new DeviceEvent(DeviceEventType.NewDeviceConnected);
            event.device = remoteDevice;
            EventBusHolder.getInstance().post(event);
        }
    }

    @Override
    public void onResourceReceived(Connection connection, Message message) {
        super.onResourceReceived(connection, message);
        Logger.debug("TransferManager", "onNewChatResource:" + message);
        // Only chat text messages (type 1) can be cancel commands; a matching one is posted as a
        // CancelRequest and never reaches the chat message path.
        if (message.getType() == MessageType.TEXT_CHAT.getNumber()) {
            CancelType cancelType = null;
            if ("cmd:cli_cacnel".equals(message.getContent())) {
                cancelType = CancelType.CANCEL_BY_CLI;
            } else if ("cmd:svr_cancel".equals(message.getContent())) {
                cancelType = CancelType.CANCEL_BY_SVR;
            }

            if (cancelType != null) {
                CancelRequest evt = new CancelRequest(cancelType);
                EventBusHolder.getInstance().post(evt);
                return;
            }
        }

        // Chat messages that are not cancel commands are forwarded only while a client connection
        // exists; otherwise they are dropped silently.
        if (manager.transferClient.hasClientConnection()) {
            TransferEvent event = new TransferEvent(TransferEventType.NEW_MESSAGE_RECVD);
            event.resource = message;
            EventBusHolder.getInstance().post(event);
        }
    }

    @Override
    public void onDisconnected(Connection connection, boolean authrized) {
        boolean isSender = manager.transferClient.isServer();
        Logger.debug("TransferManager", "onConnectionDisconnected:" + connection
                + " authrized:" + authrized
                + " isSender:" + isSender);
        // 类型 1 为 tcp 连接
        if (connection.getServeableType() != 1) {
            Logger.debug("TransferManager", "connection disconnect not tcp, ignore");
            return;
        }

        // Disconnects that are not authorized produce no event and no rescan.
        if (authrized) {
            // 发送端通知设备断开，接收端重新扫描热点创建者
            if (isSender) {
                // The attachment is cast to DeviceHolder to name the departed device; if there is
                // no attachment, nothing is posted.
                if (connection.getAttachment() != null) {
                    DeviceEvent event = new DeviceEvent(DeviceEventType.DeviceDisconnected);
                    event.device = ((DeviceHolder) connection.getAttachment()).device;
                    EventBusHolder.getInstance().post(event);
                }
            } else {
                Logger.debug("TransferManager", "client disconnect, \u91cd\u65b0\u5f00\u59cb\u626b\u63cf\u70ed\u70b9\u521b\u5efa\u8005");
                manager.transferClient.startApCreatorInterval();
            }
        }
    }

    @Override
    public void onRecvTaskChanged(TransferTask task) {
        super.onRecvTaskChanged(task);
        // Created lazily so that the first received task starts a fresh tracker.
        if (manager.receiverTask == null) {
            manager.receiverTask = new TaskProgressTracker();
        }

        manager.receiverTask.updateTask(task);
        // Consumed immediately so the flag reflects only this update, and the posted tracker is
        // the same live object that later updates keep changing.
        final boolean isDataChanged = manager.receiverTask.consumeChanged();
        Logger.debug("TransferManager", "onRecvTaskStatusChanged "
                        + "id:" + task.taskId
                        + " status:" + task.status
                        + " isDataRefreshed:" + isDataChanged
                        + " isFinished:" + manager.receiverTask.finished
                        + " isSuccess:" + manager.receiverTask.isSuccess()
                        + " progress:" + task.getProgress()
                        + " totalProgress:" + manager.receiverTask.totalProgress
        );

        if (isDataChanged) {
            EventBusHolder.getInstance().post(manager.receiverTask);
        }

        // Each task that succeeds gets its own saved history record and bus event, independent of
        // the throttled progress posts.
        if (task.status == TaskStatus.SUCESS) {
            HistoryItem item = createHistoryItem(task, false);
            item.save();
            EventBusHolder.getInstance().post(new ReceiveHistoryEvent(item));
        }
    }

    @Override
    public void onApScanned(List wifiDevices) {
        //去重复
        List devices = new ArrayList();
        if (wifiDevices != null) {
            for (Object object : wifiDevices) {
                ScanHotspot wifiDevice = (ScanHotspot) object;
                for (Object device1 : devices) {
                    ScanHotspot device = (ScanHotspot) device1;
                    if (device.ssid.equals(wifiDevice.ssid)) {
                        devices.remove(device);
                        break;
                    }
                }
                devices.add(wifiDevice);
            }
        }

        int size = devices == null ? 0 : devices.size();
        Logger.debug("TransferManager", "onApScaned count:" + size);
        // With no hotspots, scanning keeps running. Otherwise scanning stops first; a single
        // hotspot is joined automatically, while several are posted so the user can choose.
        if (size != 0) {
            manager.transferClient.stopScanApInterval();
            if (size == 1) {
                manager.transferClient.connectHotspot( ((ScanHotspot) devices.get(0)).ssid);
            } else {
                TransferEvent event = new TransferEvent(TransferEventType.MULTI_SENDER_HOTSPOT);
                event.devices = devices;
                EventBusHolder.getInstance().post(event);
            }
        }
    }

    @Override
    public void onApCreated(boolean state) {
        Logger.debug("TransferManager", "onApCreate:" + state);
        // Only failure is posted here; SenderCreateSuccess is posted from onTcpRunningChanged once
        // the TCP server is running.
        if (!state) {
            EventBusHolder.getInstance().post(new DeviceEvent(DeviceEventType.SenderCreateFailed));
        }
    }

    @Override
    public void onSendTaskChanged(TransferTask task) {
        super.onSendTaskChanged(task);
        // The tracker is updated before finished is read, so the analytics check sees this task's
        // status.
        manager.senderTask.updateTask(task);
        // Analytics run on every callback that leaves the tracker finished, with the task count
        // and 0 for all succeeded or 1 if any failed.
        if (manager.senderTask.finished) {
            Analytics.statSendInfo(manager.senderTask.getTaskCount()
                    , manager.senderTask.isSuccess() ? 0 : 1);
        }
        final boolean isDataChanged = manager.senderTask.consumeChanged();
        Logger.debug("TransferManager", "onSendTaskStatusChanged "
                        + "id:" + task.taskId
                        + " status:" + task.status
                        + " isDataRefreshed:" + isDataChanged
                        + " isFinished:" + manager.senderTask.finished
                        + " isSuccess:" + manager.senderTask.isSuccess()
                        + " progress:" + task.getProgress()
                        + " totalProgress:" + manager.senderTask.totalProgress
        );

        if (isDataChanged) {
            EventBusHolder.getInstance().post(manager.senderTask);
        }

        if (task.status == TaskStatus.SUCESS) {
            HistoryItem item = createHistoryItem(task, true);
            item.save();
            EventBusHolder.getInstance().post(new SendHistoryEvent(item));
        }
    }

    @Override
    public void onTcpRunningChanged(boolean b) {
        Logger.debug("TransferManager", "onStartTcpFinished:" + b);
        // The TCP server state decides the outcome of sender setup: false reports a create
        // failure, and true the only success signal.
        if (!b) {
            EventBusHolder.getInstance().post(new DeviceEvent(DeviceEventType.SenderCreateFailed));
        } else {
            EventBusHolder.getInstance().post(new DeviceEvent(DeviceEventType.SenderCreateSuccess));
        }
    }

    @Override
    public void onHotspotState(boolean result) {
        Logger.debug("TransferManager", "onConnectApFinished:" + result);
        // A successful join posts nothing here; the receiver's success event comes from
        // onDevicesReceived.
        if (!result) {
            TransferEvent event = new TransferEvent(TransferEventType.ReceiverConnectFailed);
            EventBusHolder.getInstance().post(event);

            //链接失败，需要恢复重连
            manager.transferClient.startScanApInterval();
        }
    }

    @Override
    public void onApClosed(boolean isCreator) {
        super.onApClosed(isCreator);
        // Acts only on the receiver side: it stops looking for the AP creator, goes back to
        // scanning for hotspots and reports the connection as failed.
        if (manager.transferClient.hasClientConnection()) {
            Logger.debug("TransferManager", "client recv onApClosed closeBySystem:" + isCreator + " \u91cd\u65b0\u5f00\u59cb\u626b\u63cf\u70ed\u70b9");
            manager.transferClient.stopApCreatorInterval();
            manager.transferClient.startScanApInterval();
            TransferEvent event = new TransferEvent(TransferEventType.ReceiverConnectFailed);
            EventBusHolder.getInstance().post(event);
        }
    }

}
