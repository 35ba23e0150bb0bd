/*
 * Runs device-to-device transfers as a process-wide singleton over one TTBootstrap, the
 * TransferEventListener built with this manager. init must run first: it sets the Context, builds
 * the local TTDevice and TTConfig, seeds message ids from history, and starts the HandlerThread
 * whose Handler every posted operation needs. Hotspot, scanning and send calls are queued onto
 * that one thread in posting order, while addDownload and the stop calls act on the caller's
 * thread.
 */
package com.pelleria.share.transfer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.pelleria.share.stats.Analytics;
import com.pelleria.share.history.HistoryItem;
import com.pelleria.share.log.FileCategory;
import com.pelleria.share.log.FileType;
import com.pelleria.share.log.Logger;
import com.pelleria.share.selectable.AppItem;
import com.pelleria.share.settings.DeviceSettings;
import com.pelleria.share.settings.Preferences;

import transfer.sdk.TTBootstrap;
import transfer.sdk.TTConfig;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.proto.MessageType;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.wifi.DeviceHolder;
import dz.transfer.sdk.wifi.ScanHotspot;
import dz.transfer.util.FileUtil;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class TransferManager {
	private static volatile TransferManager instance;
	TTBootstrap transferClient;
	Context context;
	TaskProgressTracker senderTask;
	TaskProgressTracker receiverTask;
	private HandlerThread handlerThread;
	private Handler handler;
	private boolean started;

	private TransferManager() {
		transferClient = new TransferEventListener(this);
	}

	public static TransferManager getInstance() {
		if (instance == null) {
			synchronized(TransferManager.class) {
				if (instance == null) {
					instance = new TransferManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Calls made before init reach a null handler, since init is what creates it.
	 */
	private void post(Runnable run) {
		handler.post(run);
	}

	private void stopSenderTask() {
		if (senderTask != null) {
			senderTask.clearTasks();
		}
	}

	private void stopReceiverTask() {
		if (receiverTask != null) {
			receiverTask.clearTasks();
		}
	}

	/**
	 * Runs its body once; started is set last, so a failure midway lets a later call try again.
	 */
	public void init(Context context) {
		if (started)
			return;
		synchronized(this) {
			if (started)
				return;
			// Read before this.context is set; getGuid below needs the context, so the assignment
			// must stay ahead of that call.
			long msgId = getLastMessageId();
			this.context = context;
			Logger.info("TransferManager", "init");
			TTDevice client = new TTDevice();
			client.setDeviceManufacturer(Build.MANUFACTURER);
			client.setDeviceModel(Build.MODEL);
			client.setTcpPort(8612);
			client.setUdpPort(8621);
			client.setLanPort(8632);
			client.setLocalDevice(true);
			client.setGuid(getGuid());
			TTConfig config = new TTConfig();
			config.setUserName(Preferences.getUserName(context));
			config.setAvatarPath(DeviceSettings.getAvatarPath());
			config.setSaveDir(DeviceSettings.getSavePath());
			config.setPreviewDir(DeviceSettings.getPreviewPath());
			// One looper thread runs every posted operation in turn, so posted hotspot changes and
			// sends never overlap each other.
			handlerThread = new HandlerThread("TransferLooper");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
			// The history id is cast to int to seed message ids; ids above Integer.MAX_VALUE would
			// lose their high bits.
			transferClient.init(context, client, (int) msgId, config);
			transferClient.setDeviceName(Preferences.getUserName(this.context));
			started = true;
		}
	}

	public void connectHotspot(final ScanHotspot hotspot) {
		post(new Runnable() {
			public void run() {
				transferClient.connectHotspot(hotspot.ssid);
			}
		});
	}

	public void addDownload(Message msg) {
		Logger.info("TransferManager", "add download msg:" + msg);
		if (msg.getOwner() == null) {
			Logger.warn("TransferManager", "lost tcp connection, dont download");
		}
		// The owner is read for the task and then cleared, so the Message no longer holds it
		// afterward.
		transferClient.addDownloadTask(msg.getOwner(), msg);
		msg.setOwner(null);
	}

	public void setDeviceName(String name) {
		if (transferClient == null)
			return;
		transferClient.setDeviceName(name);
	}

	public void sendFiles(final List files, final TTDevice device) {
		post(new Runnable() {
			public void run() {
				String fileNames = "";
				// Replaced on every call, so the totals count only this batch.
				senderTask = new TaskProgressTracker();
				Message rootMsg = new Message(true);
				rootMsg.setId(transferClient.nextMessageId());
				rootMsg.setType(MessageType.FILE_BUNDLE.getNumber());
				Iterator iter = files.iterator();
				// Loops once per item; an empty list still sends a bundle with no children and
				// empty content.
				do {
					if (!iter.hasNext())
						break;
					AppItem file = (AppItem) iter.next();
					Message msg = new Message(true);
					msg.setId(transferClient.nextMessageId());
					msg.setSubject(file.tag);
					msg.setContent(file.name);
					msg.setType(MessageType.FILE_APP.getNumber());
					msg.setResourcePaths(new String[] { file.apkPath });
					msg.setNeedsAck(true);
					String fileName;
					// APK items are titled with their name plus .apk, so the name Notes gives
					// Notes.apk, and are counted under send_pkg; other files keep the name taken
					// from their path.
					if (FileCategory.getFileType(file.tag) == FileType.APK) {
						fileName = (new StringBuilder()).append(file.name)
								.append(".apk").toString();
						Analytics.statEvent("send_pkg", "pkg", file.packageName);
					} else {
						fileName = FileUtil.getFileName(file.apkPath);
					}
					Logger.info(
							"TransferManager",
							(new StringBuilder("send file title:")).append(
									fileName).append(" path:").append(
									file.apkPath).toString());
					msg.setTitle(fileName);
					// Items with a package name carry it as the save directory and their version
					// in the temp path field.
					if (!TextUtils.isEmpty(file.packageName)) {
						msg.setSaveDir(file.packageName);
						msg.setTempPath(file.version);
					}
					rootMsg.addChild(msg);
					fileNames = (new StringBuilder()).append(fileNames).append(
							file.name).append("\r\n").toString();
					// totalBytes adds up the byte sizes of all files, e.g. 3 MB plus 5 MB
					// gives 8 MB.
					senderTask.totalBytes += file.sizeBytes;
				} while (true);
				// Content lists every item name followed by CRLF, so items a and b give a, CRLF,
				// b, CRLF.
				rootMsg.setContent(fileNames);
				transferClient.sendResourceAsServer(rootMsg, device);
			}
		});
	}

	/**
	 * Not posted: the cancel message, task clearing and stopping HTTP sending happen on the
	 * caller's thread, in that order.
	 */
	public void stopTransfer(boolean tellClient) {
		if (tellClient) {
			// The cancel goes out as a TEXT_CHAT message with no target device, before local tasks
			// are cleared.
			Message terminalMsg = new Message(true);
			terminalMsg.setId(transferClient.nextMessageId());
			terminalMsg.setType(MessageType.TEXT_CHAT.getNumber());
			terminalMsg.setContent("cmd:svr_cancel");
			transferClient.sendResourceAsServer(terminalMsg, null);
		}
		stopSenderTask();
		transferClient.stopHttpSending();
	}

	/**
	 * Creates a random UUID on first use and saves it, so later calls, and the device identity set
	 * in init, reuse it.
	 */
	public String getGuid() {
		String guid = Preferences.getGuid(context);
		if (TextUtils.isEmpty(guid)) {
			guid = UUID.randomUUID().toString();
			Logger.info("TransferManager",
					(new StringBuilder("new guid: ")).append(guid).toString());
			Preferences.setGuid(context, guid);
		} else {
			Logger.info("TransferManager",
					(new StringBuilder("saved guid:")).append(guid).toString());
		}
		return guid;
	}

	/**
	 * The cancel command goes to the sender over the client connection and keeps its spelling,
	 * which the peer must match.
	 */
	public void stopReceiving(boolean tellServer) {
		if (tellServer) {
			Message cancelMsg = new Message(true);
			cancelMsg.setId(transferClient.nextMessageId());
			cancelMsg.setType(MessageType.TEXT_CHAT.getNumber());
			cancelMsg.setContent("cmd:cli_cacnel");
			transferClient.sendResourceAsClient(cancelMsg);
		}
		stopReceiverTask();
		transferClient.stopHttpReceiving();
	}

	/**
	 * Reads the highest HistoryItem Id so new message ids continue past saved history; any
	 * exception, such as no row being found, is logged and yields 0.
	 */
	public long getLastMessageId() {
		try {
			long msgId = (new Select()).from(HistoryItem.class).orderBy("Id desc").executeSingle().getId();
			Logger.info("TransferManager",
					(new StringBuilder("last message id:")).append(msgId).toString());
			return msgId;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(
					"TransferManager",
					(new StringBuilder("getLastMessageId err:")).append(
							e.getMessage()).toString());
			return 0L;
		}
	}

	public TTDevice getLocalDevice() {
		return transferClient.getLocalDevice();
	}

	/**
	 * Returns null when there is no client connection or its attachment is not a DeviceHolder,
	 * since every exception is swallowed.
	 */
	public TTDevice getRemoteDevice() {
		TTDevice device = null;
		try {
			device = ((DeviceHolder)transferClient.getClientConnection().getAttachment()).device;
		} catch (Exception e) {
		}
		return device;
	}

	/**
	 * Releases the client first, then opens a hotspot named after the local device model.
	 */
	public void startSending() {
		post(new Runnable() {
			public void run() {
				String apName = getLocalDevice().getDeviceModel();
				Logger.info(
						"TransferManager",
						(new StringBuilder("startTransferAsSender apName:"))
								.append(apName).toString());
				transferClient.release();
				transferClient.createHotspot(apName);
			}
		});
	}

	public void stopSending() {
		post(new Runnable() {
			public void run() {
				Logger.info("TransferManager", "stopTransferAsSender");
				transferClient.release();
				transferClient.closeHotspot();
			}
		});
	}

	public void startReceiving() {
		post(new Runnable() {
			public void run() {
				transferClient.startScanApInterval();
			}
		});
	}

	public void resetTransfer() {
		post(new Runnable() {
			public void run() {
				transferClient.pause();
				transferClient.disconnectHotspot();
			}
		});
	}
}
