/*
 * Runs a device-to-device transfer session on Android. init builds the encoder, decoder, TCP, UDP
 * and HTTP services, the ID generator and the hotspot manager, all tied back to this object, and
 * initNetwork then restarts the services on the current local IP. Hotspot scanning, keep-alives
 * and heartbeat checks run on daemon Timers whose tasks call back into this class. As server it
 * sends to the connections list and broadcasts room changes; as client it uses clientConnection
 * and keeps roomDevices and otherDevices. Outgoing resources pass through messageQueue, and init
 * must come first because most methods dereference the fields it sets.
 */
package transfer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import dz.transfer.connection.Connection;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.core.net.Address;
import dz.transfer.core.net.HostPortAddress;
import dz.transfer.sdk.decoder.DecodeListener;
import dz.transfer.sdk.decoder.DefaultEncoder;
import dz.transfer.sdk.decoder.PacketFactory;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.proto.CmdType;
import dz.transfer.sdk.proto.DeviceDescriptor;
import dz.transfer.sdk.proto.MessageType;
import dz.transfer.sdk.service.HttpService;
import dz.transfer.sdk.service.TcpService;
import dz.transfer.sdk.service.UdpService;
import dz.transfer.sdk.wifi.DeviceHolder;
import dz.transfer.sdk.wifi.WifiApManager;
import dz.transfer.sdk.wifi.WifiUtils;
import dz.transfer.util.FileUtil;
import dz.transfer.util.ImageUtils;
import dz.transfer.util.Logger;
import dz.transfer.util.NameUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class TTBootstrap {

	private static final String TAG = "TTBootstrap";

	/**
	 * Monitor shared by the start and stop methods of the UDP, TCP and HTTP services, so a start
	 * and a stop never overlap.
	 */
	private Integer lock = 0;

	TTDevice localDevice;

	/**
	 * Copied to the HTTP service once, in init.
	 */
	private boolean autoRecvBigFile = true;

	private boolean inited = false;

	private boolean apScanning = false;

	/**
	 * Guards startApCreatorInterval so a second call does not create a second timer while a run is
	 * active.
	 */
	boolean apCreatorScanning = false;

	// The TCP thread adds and removes connections while stops and sends on other threads walk them.
	List connections = new CopyOnWriteArrayList();

	/**
	 * Room members as seen by a client, with the room owner at index 0 after updateDeviceList.
	 * otherDevices holds the same entries minus the local device. Neither list is synchronized.
	 */
	List roomDevices = new ArrayList();

	private List otherDevices = new ArrayList();

	List hotspots;

	private UdpService udpService;

	TcpService tcpServer;

	Connection clientConnection;

	HttpService httpService;

	private PacketFactory messageBuilder;
	private DecodeListener connectionListener;
	IdGenerator idGenerator;
	private WifiApManager wifiHotspotManager;

	TTConfig config;

	/**
	 * Reset to zero each time startApCreatorInterval begins a new scan run.
	 */
	int scanCounter = 0;

	/**
	 * Cleared by disconnectHotspot.
	 */
	boolean hotspotConnecting = false;

	/**
	 * Replaced in init by the configured value, or by 5 when that value is zero or less, so 1 only
	 * holds before init.
	 */
	int maxConnections = 1;

	private String avatarPath;
	private String deviceName = "";

	/**
	 * Built by initAddresses from the local IP and the local device's ports. They stay null until
	 * initNetwork finds an IP, and the start methods throw while theirs is null.
	 */
	private HostPortAddress udpAddr, httpAddr, tcpAddr;

	private Timer apScanTimer;

	private Timer apCreatorScanTimer;

	WifiManager.MulticastLock multicastLock;

	/**
	 * sendResourceWithQueue sends at once only when offer returns true. sendNextResource polls the
	 * next entry, and stopTcpServer clears the queue.
	 */
	BoundedQueue messageQueue = new BoundedQueue(1);

	/**
	 * Attached to each future returned by a resource send in sendResourceInternal.
	 */
	MessageCallback sendCallback = new MessageCallback(this);

	Context context;

	/**
	 * All in milliseconds: the server checks heartbeats every 10 s starting at once, a client
	 * sends a keep-alive every 20 s after a first 20 s delay, and a connection with no heartbeat
	 * for more than 60 s is closed. Example: last keep-alive at 0 and a check at 70000 gives 70000
	 * > 60000, a timeout.
	 */
	private int checkInterval = 10000;
	private int heartbeatTimeout = 60000;
	private int keepAliveInterval = 20000;
	private Timer keepAliveTimer;
	private Timer heartbeatCheckTimer;

	/**
	 * Cancels any earlier timer first, so only one ScanApTask schedule runs. The first scan runs
	 * at once, then again every configured scan interval. This needs config, so it must follow
	 * init.
	 */
	public void startScanApInterval() {
		Logger.debug(TAG, "scanAPInterval");
		if (apScanTimer != null) {
			apScanTimer.cancel();
		}
		apScanning = true;
		apScanTimer = new Timer(true);
		apScanTimer.scheduleAtFixedRate(new ScanApTask(this), 0,
				config.getScanInterval());
	}

	/**
	 * Clears the flag before cancelling, then also asks the hotspot manager to stop its own scan.
	 */
	public void stopScanApInterval() {
		Logger.debug(TAG, "stopScanAPInterval");
		apScanning = false;
		if (apScanTimer != null) {
			apScanTimer.cancel();
			apScanTimer = null;
		}

		stopWifiScan(context);
	}

	/**
	 * Unlike startScanApInterval, a call during an active run does nothing rather than restarting
	 * it. The task runs at once, then every 3000 ms.
	 */
	public void startApCreatorInterval() {
		Logger.debug(TAG, "scanApCreatorInterval");
		if (!apCreatorScanning) {
			scanCounter = 0;
			apCreatorScanning = true;
			apCreatorScanTimer = new Timer(true);
			apCreatorScanTimer.scheduleAtFixedRate(new ApCreatorScanTask(this), 0,
					3000);
		}
	}

	public void stopApCreatorInterval() {
		apCreatorScanning = false;
		if (apCreatorScanTimer != null) {
			apCreatorScanTimer.cancel();
			apCreatorScanTimer = null;
		}
	}

	private void stopWifiScan(Context context) {
		Logger.debug(TAG, "停止扫描AP");
		if (wifiHotspotManager != null) {
			wifiHotspotManager.stopScan(context);
		}
	}

	/**
	 * An enabled hotspot is switched off first, using a configuration rebuilt from its own SSID.
	 * If Wi-Fi was off, this call only turns it on and starts no scan; a scan starts only when
	 * Wi-Fi is already on. The WifiUtils calls use the stored context, while startScan gets the
	 * parameter.
	 */
	public void scanAp(Context context) {
		Logger.debug(TAG, "扫描AP");
		if (WifiUtils.isWifiApEnabled(this.context)) {
			Logger.info(TAG, "热点已经打开了，先关闭");
			WifiConfiguration wifiConfig = WifiUtils.getWifiApConfiguration(this.context);
			wifiConfig = WifiUtils.createApConfiguration(wifiConfig.SSID, false);
			WifiUtils.setWifiApEnabled(this.context, wifiConfig, false);
		}
		if (!WifiUtils.isWifiEnabled(this.context)) {
			Logger.info(TAG, "没有打开wifi，打开它");
			WifiUtils.getWifiManager(this.context).setWifiEnabled(true);
		} else {
			wifiHotspotManager.startScan(context);
		}
	}

	public void closeHotspot() {
		Logger.debug(TAG, "关闭热点");
		wifiHotspotManager.stopAp();
	}

	/**
	 * The manager starts listening before the AP is enabled.
	 */
	public void createHotspot(String ssid) {
		Logger.debug(TAG, "创建热点:" + ssid);
		wifiHotspotManager.startListening();
		wifiHotspotManager.enableAp(ssid, true);
	}

	/**
	 * A return of -1 from connectAp is reported through onHotspotState(false). Other values raise
	 * no callback here.
	 */
	public void connectHotspot(String ssid) {
		Logger.debug(TAG, "连接到热点:" + ssid);
		int ret = wifiHotspotManager.connectAp(context, ssid);
		if (ret == -1) {
			onHotspotState(false);
		}
	}

	public void disconnectHotspot() {
		Logger.debug(TAG, "断开热点连接");
		wifiHotspotManager.disconnectAp(context);
		hotspotConnecting = false;
	}

	private void clearConnections() {
		connections.clear();
	}

	final void clearDeviceLists() {
		roomDevices.clear();
		otherDevices.clear();
	}

	/**
	 * Only connections in status 3 that carry a DeviceHolder count. Each device is returned as a
	 * clone, so the result list is new on every call. A clone failure is printed and that device
	 * is left out.
	 */
	public List getConnectedDevices() {
		List devices = new ArrayList();
		for (Iterator i = connections.iterator(); i.hasNext();) {
			Connection conn = (Connection) i.next();
			DeviceHolder holder = (DeviceHolder) conn.getAttachment();
			if (holder != null) {
				TTDevice device = holder.device;
				// status 3: authorized
				if (conn.getStatus() == 3) {
					try {
						devices.add(device.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return devices;
	}

	public boolean hasClientConnection() {
		return clientConnection != null;
	}

	public Connection getClientConnection() {
		return clientConnection;
	}

	/**
	 * A delay of zero or less closes at once. A positive delay schedules CloseConnectionTask on a
	 * new daemon Timer for each call. Nothing happens while tcpServer is null, which is the case
	 * before init.
	 */
	public void closeConnection(final Connection conn, int delay) {
		Logger.debug(TAG, "关闭连接:" + conn + " delay:" + delay);
		if (tcpServer != null) {
			if (delay <= 0)
				tcpServer.closeConnection(conn);
			else {
				Timer t = new Timer("CloseConnectionDelay", true);
				t.schedule(new CloseConnectionTask(this, conn), delay);
			}
		}
	}

	/**
	 * Used by replyRoomFullCmd and sendJoinRoomReply, so those throw TransferException unless the
	 * TCP server is running.
	 */
	void checkTcpStarted() {
		if (tcpServer == null || !tcpServer.isServerRunning()) {
			throw new TransferException("checkUdpService tcp not started");
		}
	}

	public void onError(int errorCode) {
	}

	public void stopHttpReceiving() {
		if (httpService != null) {
			httpService.stopReceiving();
		}
	}

	public void stopHttpSending() {
		if (httpService != null) {
			httpService.stopSending();
		}
	}

	public int nextMessageId() {
		return idGenerator.nextMessageId();
	}

	public TTDevice getLocalDevice() {
		return localDevice;
	}

	/**
	 * A null lock or a release that fails is caught and only logged.
	 */
	private void unlockWifi() {
		try {
			multicastLock.release();
		} catch (Exception e) {
			Logger.error(TAG, "unlockWifi exp:" + e.getMessage());
		}
	}

	/**
	 * Returns early while a lock is held, so the calls from init and initNetwork do not stack
	 * acquisitions. Otherwise it creates and acquires a new lock. The service name is the value of
	 * Context.WIFI_SERVICE.
	 */
	private void lockWifi(Context context) {
		if (multicastLock != null && multicastLock.isHeld())
			return;
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService("wifi");
			multicastLock = wm.createMulticastLock("bootstrap");
			multicastLock.acquire();
		} catch (Exception e) {
			Logger.error(TAG, "lockWifi exp:" + e.getMessage());
		}
	}

	/**
	 * config and device are checked before the inited test, so bad arguments throw even on a
	 * repeated call. A valid repeated call returns with no change, and its context and config are
	 * ignored. The decoder must exist before both services get it as parser, and idGenerator
	 * before the HTTP service that takes it.
	 */
	public void init(Context context, TTDevice device, int lastMsgId,
			TTConfig config) {
		Logger.debug(TAG, "初始化 inited:" + inited + " lastMsgId:"
				+ lastMsgId);
		checkConfig(config);
		if (device == null)
			throw new IllegalArgumentException();
		if (inited)
			return;
		inited = true;
		this.context = context;

		messageBuilder = createMessageBuilder();
		connectionListener = createConnectionListener();
		tcpServer = new ConnectionEventHandler(this);
		udpService = new CmdServerListener(this);
		tcpServer.setParser(connectionListener);
		udpService.setParser(connectionListener);
		wifiHotspotManager = new NetworkEventHandler(this,
				context);

		localDevice = device;

		lockWifi(context);

		idGenerator = createIdGenerator(lastMsgId);
		httpService = new BootstrapHttpListener(this,
				idGenerator, new SendTaskListener(this),
				new RecvTaskListener(this));
		httpService.setAutoRecvBigFile(autoRecvBigFile);

		this.config = config;
		// Example: a configured 0 gives 5, and a configured 3 gives 3.
		maxConnections = config.getMaxConnections();
		if (maxConnections <= 0)
			maxConnections = 5;
	}

	public void setDeviceName(String name) {
		deviceName = name;
	}

	public void resetLocalDevice() {
		if (localDevice != null) {
			localDevice.setCatStatus(0);
		}
	}

	private void checkConfig(TTConfig config) {
		if (config == null || config.getSaveDir() == null
				|| config.getPreviewDir() == null)
			throw new IllegalArgumentException("TTConfig 必须字段没有配置");
	}

	/**
	 * Returns false when no IP is found or UDP or HTTP fail to start. A TCP start failure is only
	 * logged.
	 */
	final boolean initNetwork() {
		Logger.debug(TAG, "初始化网络");

		// Tears down running services so they can bind again on the current IP.
		stopAll();
		lockWifi(context);

		// A configured local address takes precedence over the Wi-Fi address.
		String ip = config.getLocalAddress() != null ? config.getLocalAddress() : WifiUtils.getLocalIpAddress(context);
		if (ip == null) {
			Logger.error(TAG, "无法获取本地IP");

			// retry up to three times, one second apart
			int retry = 3;
			while (retry > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Logger.debug(TAG, "重复获取ip地址，i:" + retry);
				ip = WifiUtils.getLocalIpAddress(context);
				if (ip != null)
					break;
				--retry;
			}
			if (ip == null)
				return false;
		}
		Logger.debug(TAG, "本机ip:" + ip);
		// Must run before the start calls, which throw while their address is null.
		initAddresses(ip);
		resetLocalDevice();
		boolean isApCreated = false;

		try {
			Logger.debug(TAG, "启动UDP");
			startUdp();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "启动UDP失败:" + e.getMessage());
			return false;
		}

		try {
			Logger.debug(TAG, "启动HTTP");
			startHttp();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "启动HTTP失败:" + e.getMessage());
			return false;
		}

		try {
			Logger.debug(TAG, "是否创建了AP：" + isApCreated());
			if (isApCreated()) {
				// The TCP server only starts when this device hosts the hotspot.
				Logger.debug(TAG, "启动TCP");
				startTcp();
			}
			isApCreated = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "启动TCP失败:" + e.getMessage());
		}
		return isApCreated;
	}

	/**
	 * With isApCreated true, a failed initNetwork is reported as a failed AP creation and the
	 * hotspot is closed. With isApCreated false, initNetwork is skipped and onApCreated(false) is
	 * reported.
	 */
	void startServices(boolean isApCreated) {
		if (isApCreated && !initNetwork()) {
			Logger.debug(TAG, "初始化网络失败，算作创建ap失败");
			onApCreated(false);
			closeHotspot();
		} else {
			onApCreated(isApCreated);
		}
	}

	/**
	 * All three addresses share the IP but use the device's UDP, LAN and TCP ports. The decoder
	 * learns the local host, and the encoder is notified of the device with its new host.
	 */
	private void initAddresses(String ip) {
		localDevice.setHost(ip);
		udpAddr = new HostPortAddress(ip, localDevice.getUdpPort());
		httpAddr = new HostPortAddress(ip, localDevice.getLanPort());
		tcpAddr = new HostPortAddress(ip, localDevice.getTcpPort());
		connectionListener.setLocalhost(ip);
		messageBuilder.notifyDevice(localDevice);
	}

	public boolean isApCreated() {
		return wifiHotspotManager.isApEnabled();
	}

	/**
	 * A running service is only logged. The broadcast port falls back to the device's UDP port
	 * when the configured one is zero or less. Example: a configured -1 with a device UDP port of
	 * 9000 gives broadcast port 9000.
	 */
	public void startUdp() {
		Logger.debug(TAG, "启动 UDP");
		synchronized (lock) {
			if (udpService != null && udpService.isStarted())
				Logger.error(TAG, "UDP 已经启动");
			else {
				if (udpAddr == null) {
					Logger.error(TAG, "mUdpAddr null");
					throw new IllegalArgumentException(
							"TTBootstrap udp addr is null");
				}
				udpService.setAddress(udpAddr);
				udpService.setBroadcastAddress(new HostPortAddress(config.getBroadcastAddress(),
						config.getBroadcastPort() > 0 ? config.getBroadcastPort() : localDevice.getUdpPort()));
				udpService.start();
			}
		}
	}

	/**
	 * Unlike the UDP and HTTP starts, an already running server is passed over without a log.
	 */
	public void startTcp() {
		Logger.debug(TAG, "启动 TCP");
		synchronized (lock) {
			if (!tcpServer.isServerRunning()) {
				if (tcpAddr == null) {
					throw new IllegalArgumentException(
							"TTBootstrap tcp addr is null");
				}
				tcpServer.setEndpoint(tcpAddr);
				tcpServer.startServer();
			}
		}
	}

	public void startHttp() {
		Logger.debug(TAG, "startHttp addr:" + httpAddr);
		synchronized (lock) {
			if (httpService.isServerRunning()) {
				Logger.error(TAG, "http already started");
			} else {
				if (httpAddr == null) {
					Logger.error(TAG, "mHttpAddr null");
					throw new IllegalArgumentException(
							"TTBootstrap httpAddr is null");
				}
				httpService.setEndpoint(httpAddr);
				httpService.startServer();
			}
		}
	}

	void removeClientTasks(String guid) {
		if (httpService != null) {
			httpService.removeClientTasks(guid);
		}
	}

	/**
	 * A null avatar path becomes "", and a null URL is stored as "". The URL is built from
	 * httpAddr, so it reflects the last initNetwork. The encoder is then notified of the updated
	 * device.
	 */
	final void updateAvatar() {
		if (avatarPath == null)
			avatarPath = "";
		Logger.debug(TAG, "更新头像信息 path:" + avatarPath);
		localDevice.setAvatarPath(avatarPath);

		String url = HttpService.makeAvatarUrl(httpAddr, avatarPath);
		Logger.debug(TAG, "头像 url:" + url);

		localDevice.setAvatarUrl(url == null ? "" : url);
		if (httpService != null) {
			httpService.setAvatarPath(avatarPath);
		}
		localDevice.setUserName(deviceName == null ? "" : deviceName);
		if (messageBuilder != null) {
			messageBuilder.notifyDevice(localDevice);
		}
	}

	/**
	 * Only for a client, meaning no TCP server is running, and only one timer at a time.
	 */
	final void startKeepAlive() {
		Logger.debug(TAG + "#KeepAlive", "开始发送心跳");
		if (isServer()) {
			Logger.error(TAG + "#KeepAlive", "current is server do not start");
		} else if (keepAliveTimer != null) {
			Logger.error(TAG + "#KeepAlive", "already startSendKeepAlive");
		} else {
			keepAliveTimer = new Timer("TT_TCPCLIENT_HEARTBEAT", true);
			keepAliveTimer.scheduleAtFixedRate(new KeepAliveTask(this),
					keepAliveInterval, keepAliveInterval);
		}
	}

	final void stopKeepAlive() {
		Logger.debug(TAG, "停止发送心跳");
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
	}

	/**
	 * Sends a KEEP_ALIVE room message with no devices and ignores the returned future.
	 */
	void sendHeartbeat(Connection conn) {
		Logger.debug(TAG + "#KeepAlive",
				"发送心跳 conn:" + conn.getId() + " time:" + System.currentTimeMillis());

		DataBuffer msg = messageBuilder.createRoomMessage(CmdType.KEEP_ALIVE, false,
				null, null, null);
		conn.send(msg);
	}

	/**
	 * Server only, and only one timer at a time. checkKeepAlive stops this timer itself when no
	 * connections are left, so a later server needs to call this again.
	 */
	final void startHeartbeatCheck() {
		Logger.debug(TAG, "开始检查客户端心跳");
		if (!isServer()) {
			Logger.error(TAG, "不是服务器，不检查心跳");
		} else if (heartbeatCheckTimer != null) {
			Logger.error(TAG, "已经开始检查客户端心跳");
		} else {
			heartbeatCheckTimer = new Timer("TT_TCPSERVICE_HEARTBEAT", true);
			heartbeatCheckTimer.scheduleAtFixedRate(new HeartbeatCheckTask(this), 0,
					checkInterval);
		}
	}

	private void stopHeartbeatCheck() {
		Logger.debug(TAG, "停止检查心跳");
		if (heartbeatCheckTimer != null) {
			heartbeatCheckTimer.cancel();
			heartbeatCheckTimer = null;
		}
	}

	/**
	 * With a null guid, the command goes to every connection, without a status check, with resId 0
	 * and a null guid. Otherwise it goes only to the first connection whose device guid matches,
	 * and then returns.
	 */
	final void sendToGuid(CmdType cmd, int resId, String guid,
			TTDevice device, boolean handled) {
		Logger.debug(TAG, "服务器发送消息到指定GUID:" + guid);
		if (connections == null || connections.size() == 0) {
			Logger.debug(TAG, "没有其他客户端");
		} else {
			for (Iterator i = connections.iterator(); i.hasNext();) {
				Connection conn = (Connection) i.next();
				DeviceHolder holder = (DeviceHolder) conn.getAttachment();
				if (guid == null) {
					// no target guid: send to every connection
					sendResourceCmd(conn, cmd, 0, null, device, handled);
				} else if (holder != null && holder.device.getGuid().equals(guid)) {
					Logger.info(TAG, "找到GUID:" + guid + " 对应的客户端，发送之 转发到:"
							+ holder.device.getDeviceModel());
					sendResourceCmd(conn, cmd, resId, guid, device, handled);
					return;
				}
			}

			Logger.debug(TAG, "没有找到GUID:" + guid + " 对应的客户端");
		}
	}

	/**
	 * The handled flag is copied onto the packet before sending.
	 */
	private void sendResourceCmd(Connection conn, CmdType cmd, int resId,
			String guid, TTDevice device, boolean handled) {
		Logger.debug(TAG, "send resouce cmd:" + cmd + " resID:" + resId);
		DataBuffer msg = messageBuilder.createFromCommand(cmd, resId, guid,
				DefaultEncoder.toProtoDevice(device));
		msg.handled = handled;
		conn.send(msg);
	}

	/**
	 * Goes through the same queue and authorization check as server sends, with no sender device
	 * and handled false.
	 */
	public void sendResourceAsClient(Message res) {
		Logger.debug(TAG, "sendResourceAsClient res:" + res + " client conn:"
				+ clientConnection);
		if (clientConnection == null) {
			Logger.error(TAG, "mConnAsClient is null");
		} else {
			sendResourceWithQueue(clientConnection, res, null, false);
		}
	}

	/**
	 * A non-null toDevice is matched with equals against each connection's device, and only the
	 * first match gets the resource. With no match nothing is sent and nothing is logged. A null
	 * toDevice sends to every connection.
	 */
	public void sendResourceAsServer(Message res, TTDevice toDevice) {
		Logger.debug(TAG, "sendResourceAsServer:" + res);
		if (connections == null || connections.size() == 0) {
			Logger.error(TAG, "no connections");
		} else {
			if (toDevice != null) {
				Logger.debug(TAG, "toDevice is not null, send to special device:"
						+ toDevice);
				List toConns = new ArrayList();
				for (Iterator iterator = connections.iterator(); iterator
						.hasNext();) {
					Connection conn = (Connection) iterator.next();
					DeviceHolder holder = (DeviceHolder) conn.getAttachment();
					// a connection that has not joined yet has no device
					if (holder != null && holder.device.equals(toDevice)) {
						toConns.add(conn);
						Logger.debug(TAG, "find connection for toDevice:" + conn);
						break;
					}
				}
				if (toConns.size() > 0) {
					sendResourceToConns(toConns, res, null);
				}
			} else {
				sendResourceToConns(connections, res, null);
			}

		}
	}

	/**
	 * A connection not in status 3 drops the message with only a log. forwarded keeps the handled
	 * flag, so a later sendNextResource replays the entry the same way.
	 */
	void sendResourceWithQueue(Connection conn, Message msg,
			TTDevice fromDevice, boolean handled) {
		int status = conn.getStatus();
		if (status != 3) {
			Logger.error(TAG, "sendResouce not CONNECT_STATUS_AUTHRIZED");
		} else {
			PendingMessage pendMsg = new PendingMessage(conn, msg, fromDevice);
			pendMsg.forwarded = handled;
			if (messageQueue.offer(pendMsg)) {
				Logger.info(TAG, "sendResourceWithQueue can send right now");
				sendResourceInternal(pendMsg, handled);
			} else {
				Logger.info(TAG, "sendResourceWithQueue can't send, queue");
			}
		}
	}

	private void sendResourceToConns(List conns, Message res,
			TTDevice fromDevice) {
		if (conns == null || conns.size() == 0) {
			Logger.error(TAG, "sendResource to conns, conns null or empty");
		} else {
			for (Iterator iterator = conns.iterator(); iterator.hasNext();) {
				Connection conn = (Connection) iterator.next();
				sendResourceWithQueue(conn, res, fromDevice, false);
			}
		}
	}

	/**
	 * sendResourceInternal calls back into this method when a connection is not authorized or
	 * refuses the packet, so a run of failing entries drains through recursion.
	 */
	final void sendNextResource() {
		Logger.debug(TAG, "sendNextRes");
		PendingMessage next = (PendingMessage) messageQueue.poll();
		if (next != null) {
			Logger.info(TAG, "have next ,send it");
			sendResourceInternal(next, next.forwarded);
		} else {
			Logger.info(TAG, "no next res");
		}
	}

	/**
	 * Returns true only when the connection accepted the packet and returned a future. The send
	 * callback is attached to that future, and it drives the next queued send. A packet the
	 * connection refuses moves the queue on at once.
	 */
	private boolean sendResourceInternal(PendingMessage pendMsg, boolean handled) {
		Logger.debug(TAG, "sendResourceInternal: " + pendMsg.message + " 转发:" + handled);
		boolean ret = false;
		Connection conn = pendMsg.connection;
		Message msg = pendMsg.message;
		TTDevice fromDevice = pendMsg.device;

		// A message that is not being forwarded is stamped with the device attached to the target
		// connection.
		if (!handled) {
			msg.setDevice(((DeviceHolder) conn.getAttachment()).device);
		}

		// The status is checked again because the entry may have waited in the queue since
		// sendResourceWithQueue checked it.
		int status = conn.getStatus();
		if (status != 3) {
			Logger.error(TAG, "sendResouce not CONNECT_STATUS_AUTHRIZED sendNext");
			sendNextResource();
		} else {
			if (!handled) {
				prepareResource(msg);
			}
			DeviceDescriptor protoDevice = fromDevice == null ? null
					: DefaultEncoder.toProtoDevice(fromDevice);

			DataBuffer packet = messageBuilder.createFromResource(msg,
					protoDevice);
			packet.handled = handled;
			MessageFuture future = conn.send(packet);
			if (future != null) {
				ret = true;
				future.setListener(sendCallback);
				// Clears the owner name, which prepareResource may have filled with the preview
				// data, once the packet has been sent.
				msg.setOwnerName("");
			} else {
				sendNextResource();
			}
		}

		return ret;
	}

	/**
	 * Recurses through children of a FILE_BUNDLE message. Only leaf messages get a base URL and a
	 * preview. A missing or undecodable preview is logged and the message is sent without one.
	 */
	private void prepareResource(Message msg) {
		if (msg.getType() == MessageType.FILE_BUNDLE.getNumber()) {
			// a resource with children: prepare each child
			for (Iterator iterator = msg.getChildren().iterator(); iterator
					.hasNext();) {
				Message subMsg = (Message) iterator.next();
				prepareResource(subMsg);
			}
		} else {
			String url = null;
			if (msg.isFileType()) {
				url = buildHttpUrl();
				msg.setBaseUrl(url);
			}
			String previewPath = msg.getPreviewPath();

			Logger.info(TAG, "prepareResource url:" + url + " preivew:"
					+ previewPath + " isTypeFile:" + msg.isFileType());
			if (previewPath != null) {
				Bitmap bm;
				try {
					// The preview is decoded at the configured preview size in RGB_565 and stored
					// as Base64 in the owner name field. parseMessagePreview decodes that same
					// field.
					bm = ImageUtils.decodeFile(previewPath, config.getPreviewSize(),
							Bitmap.Config.RGB_565);
					if (bm != null) {
						String bmpStr = ImageUtils.toBase64(bm);
						msg.setOwnerName(bmpStr);
					} else {
						Logger.error(TAG, "bmp is null");
					}
				} catch (Exception e) {
					Logger.error(TAG, "get bmp failed e:" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Assigns fresh local ids to the message and, for FILE_BUNDLE, to each child. The preview, if
	 * any, is written under the preview directory, named after the title. On failure the preview
	 * data stays in the owner name and no preview path is set.
	 */
	void parseMessagePreview(Message msg) {
		msg.setId(idGenerator.nextMessageId());
		if (msg.getType() == MessageType.FILE_BUNDLE.getNumber()) {
			for (Iterator iterator = msg.getChildren().iterator(); iterator
					.hasNext();) {
				Message subMsg = (Message) iterator.next();
				subMsg.setId(idGenerator.nextMessageId());
			}
		}
		String previewData = msg.getOwnerName();
		if (previewData != null && previewData.length() > 0) {
			try {
				// decode the embedded preview and store it as a local file
				Bitmap bm = ImageUtils.fromBase64(previewData);
				// The preview directory is joined to the file name with no separator. Example: a
				// preview dir of /sdcard/prev/ and a name of x.jpg give /sdcard/prev/x.jpg, while
				// /sdcard/prev gives /sdcard/prevx.jpg.
				String savePath = config.getPreviewDir()
						+ NameUtils.toFileName(msg.getTitle());
				Logger.debug(TAG, "parseMessagePreview savePath:" + savePath);
				ImageUtils.save(bm, savePath, 100);
				msg.setPreviewPath(savePath);
				msg.setOwnerName("");
			} catch (Exception e) {
				Logger.error(TAG, "parseMessagePreview err:" + e.getMessage());
			}
		}
	}

	private String buildHttpUrl() {
		Address httpAddr = httpService.getServerEndpoint();
		return "http://" + httpAddr.getHost() + ":" + httpAddr.getPort();
	}

	public void onCatTakePic(TTDevice device) {
	}

	public void onConnectRequest(Connection conn, TTDevice device,
			boolean agreed) {
	}

	/**
	 * Closes through tcpServer, so nothing happens while tcpServer is null. The clientConnection
	 * field is not cleared here.
	 */
	final void closeClientConnection() {
		if (clientConnection != null) {
			closeConnection(clientConnection, 0);
		}
	}

	/**
	 * Works on a snapshot copy because closeConnection may change the live list. Connections that
	 * are null, have no attachment or are not authorized are skipped. A missing server or an empty
	 * list stops the check timer.
	 */
	final void checkKeepAlive() {
		if (tcpServer == null) {
			Logger.error(TAG + "#KeepAlive", "mTcpServer is null");
			stopHeartbeatCheck();
		} else {
			List list = new ArrayList(connections);
			if (list.size() == 0) {
				Logger.error(TAG + "#KeepAlive", "no more connections");
				stopHeartbeatCheck();
			} else {
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					Connection conn = (Connection) iterator.next();
					if (conn == null || conn.getAttachment() == null
							|| conn.getStatus() != 3) {
						Logger.error(TAG + "#KeepAlive", "conn null or not authrized, " + conn);
					} else if (checkHeartbeatTimeout(((DeviceHolder) conn.getAttachment()).device.getDeviceModel(), conn.getLastKeepAlive())) {
						Logger.error(TAG + "#KeepAlive", "连接超时 :" + conn);
						closeConnection(conn, 0);
					}
				}
			}
		}
	}

	/**
	 * A lastHeartbeat of 0 never times out, and the limit is exclusive. Example: a delta of
	 * exactly 60000 is not a timeout, while 60001 is.
	 */
	public boolean checkHeartbeatTimeout(String deviceName, long lastHeartbeat) {
		boolean timeout = false;
		if (lastHeartbeat != 0) {
			long now = System.currentTimeMillis();
			long delta = now - lastHeartbeat;
			Logger.debug(TAG + "#KeepAlive", "检查心跳:" + deviceName + " 上次心跳:"
					+ lastHeartbeat + " 本次:" + now + " 间隔:" + delta
					+ " 超时极限:" + heartbeatTimeout);
			if (delta > heartbeatTimeout) {
				timeout = true;
			}
		}
		return timeout;
	}

	/**
	 * The reply lists the local device first, then the authorized connected devices. It is sent
	 * unicast to the asking host and port. UDP not running, or any exception, gives false.
	 */
	public boolean replyScanRequest(String host, int port) {
		boolean ok = false;
		try {
			if (!isUdpStarted()) {
				ok = false;
			} else {
				List list = new ArrayList();
				list.add(getLocalDevice());
				list.addAll(getConnectedDevices());

				HostPortAddress addr = new HostPortAddress(host, port);
				List devices = DefaultEncoder.convertDevices(list);
				UdpMessage msg = (UdpMessage) messageBuilder.createRoomMessage(
						CmdType.SCAN_REPLY, true, devices, null, null);
				msg.setAddress(addr);
				udpService.sendMessage(msg);
				ok = true;
			}
		} catch (Exception e) {
			Logger.error(TAG, "响应设备查找请求 exp:" + e.getMessage());
			ok = false;
		}
		return ok;
	}

	boolean isUdpStarted() {
		return udpService != null && udpService.isStarted();
	}

	public boolean isServer() {
		return tcpServer == null ? false : tcpServer.isServerRunning();
	}

	/**
	 * Marked as broadcast and addressed to the local UDP address.
	 */
	public void sendTcpClosed() {
		Logger.debug(TAG, "sendTcpClosedCmd");

		if (udpService != null) {
			UdpMessage msg = (UdpMessage) messageBuilder.createRoomMessage(
					CmdType.TCP_SERVER_CLOSED, true, null, null, null);
			msg.setBroadcast(true);
			msg.setAddress(udpAddr);
			udpService.sendMessage(msg);
		}
	}

	public void onSendTaskChanged(TransferTask task) {
	}

	/**
	 * When the changed device is the local one, the encoder is notified first, so the packet is
	 * built after the update.
	 */
	public void sendDeviceStatusCmd(Connection conn, CmdType cmd,
			TTDevice fromDevice) {
		Logger.debug(TAG,
				"sendDeviceStatusChangedCmd newStatus:"
						+ fromDevice.getCatStatus());

		if (localDevice == null) {
			Logger.error(TAG, "sendDeviceStatusChangedCmd mDevice is null");
		} else {
			if (fromDevice.equals(localDevice)) {
				messageBuilder.notifyDevice(localDevice);
			}
			DeviceDescriptor protoDevice = fromDevice == null ? null
					: DefaultEncoder.toProtoDevice(fromDevice);
			DataBuffer msg = messageBuilder.createRoomMessage(cmd, false, null,
					protoDevice, null);
			conn.send(msg);
		}
	}

	/**
	 * A server lists authorized connected devices, and a client lists otherDevices.
	 */
	String dumpDevices() {
		StringBuffer buf = new StringBuffer();
		buf.append("##########DEVICES############\n");
		List devices;
		if (isServer()) {
			buf.append("Current is SERVER\n");
			devices = getConnectedDevices();
		} else {
			buf.append("Current is CLIENT\n");
			devices = getDevices();
		}
		for (Iterator i = devices.iterator(); i.hasNext();) {
			TTDevice device = (TTDevice) i.next();
			buf.append(device.getDeviceModel() + " : " + device.getGuid()
					+ "\n");
		}
		buf.append("#############################\n");
		return buf.toString();
	}

	public void replyRoomFullCmd(Connection conn) {
		Logger.debug(TAG, "replyRoomFullCmd");
		checkTcpStarted();
		DataBuffer msg = messageBuilder.createRoomMessage(CmdType.ROOM_FULL,
				false, null, null, null);
		conn.send(msg);
	}

	public void sendJoinRoomCmd(Connection conn) {
		Logger.debug(TAG, "sendJoinRoomCmd");

		DataBuffer msg = messageBuilder.createRoomMessage(CmdType.REQUEST_CONNECT,
				false, null, null, null);
		conn.send(msg);
	}

	/**
	 * The device list is sent with either AGREE_CONNECT or REFUSE_CONNECT, as chosen by agree.
	 */
	public void sendJoinRoomReply(Connection conn,
			boolean agree, List devices) {
		Logger.debug(TAG, "replyJoinRoomCmd agree:" + agree);
		checkTcpStarted();
		List protoDevices = DefaultEncoder.convertDevices(devices);
		DataBuffer msg = messageBuilder.createRoomMessage(
				agree ? CmdType.AGREE_CONNECT : CmdType.REFUSE_CONNECT, false,
				protoDevices, null, null);
		conn.send(msg);
	}

	/**
	 * A connect failure is logged and reported as onError(1). The call returns without an
	 * exception.
	 */
	public void connectDevice(TTDevice device) {
		InetSocketAddress address = new InetSocketAddress(device.getHost(), device.getTcpPort());
		try {
			tcpServer.connectTo(new HostPortAddress(address));
		} catch (Exception e) {
			Logger.error(TAG, "连接设备失败:" + device + " exp:" + e.getMessage());
			onError(1);
		}
	}

	/**
	 * Does nothing when UDP is not running.
	 */
	public void replyApCreatorScan(String host, int port) {
		if (isUdpStarted()) {
			HostPortAddress addr = new HostPortAddress(host, port);
			UdpMessage msg = (UdpMessage) messageBuilder.createRoomMessage(
					CmdType.SCAN_AP_CREATOR_REPLY, true, null, null, null);
			msg.setAddress(addr);
			udpService.sendMessage(msg);
		}
	}

	public void sendCloseRoom() {
		Logger.debug(TAG, "sendCloseRoom");
		if (!isServer()) {
			Logger.debug(TAG, "tcp server not started");
		} else {
			sendToGuid(CmdType.CLOSE_ROOM, 0, null, null, false);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getDevices() {
		return otherDevices;
	}

	/**
	 * The local device stays in roomDevices but is marked local and given the local avatar path
	 * and URL. The sender is marked as owner and put at index 0 of both lists. Example: devices
	 * [A, L] from sender S, where L is local, give room [S, A, L] and other [S, A].
	 */
	void updateDeviceList(TTDevice fromDevice,
			List devices) {
		roomDevices.clear();
		otherDevices.clear();
		for (Iterator i = devices.iterator(); i.hasNext();) {
			TTDevice device = (TTDevice) i.next();
			roomDevices.add(device);
			if (device.equals(localDevice)) {
				device.setLocalDevice(true);
				device.setAvatarPath(localDevice.getAvatarPath());
				device.setAvatarUrl(localDevice.getAvatarUrl());
			} else {
				otherDevices.add(device);
			}
		}

		// the sender owns the room and is listed first
		fromDevice.setRoomOwner(true);
		roomDevices.add(0, fromDevice);
		otherDevices.add(0, fromDevice);
	}

	/**
	 * A device hosting the hotspot searches clones taken from its connections, so the result is a
	 * copy. Otherwise it returns the live roomDevices entry. No match gives null.
	 */
	public TTDevice findDeviceByGuid(String guid) {
		List devices;
		if (isApCreated()) {
			devices = getConnectedDevices();
		} else {
			devices = roomDevices;
		}

		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			TTDevice device = (TTDevice) iterator.next();
			if (device.getGuid().equals(guid)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * The first entry with the same guid is replaced, and the new one is appended at the end, so
	 * its position changes. It goes into otherDevices even when it is the local device.
	 */
	final void updateDevice(TTDevice device) {
		if (device != null) {
			for (Iterator iterator = roomDevices.iterator(); iterator.hasNext();) {
				TTDevice existDevice = (TTDevice) iterator.next();
				if (existDevice.getGuid().equals(device.getGuid())) {
					iterator.remove();
					break;
				}
			}
			roomDevices.add(device);
			for (Iterator iterator = otherDevices.iterator(); iterator.hasNext();) {
				TTDevice existDevice = (TTDevice) iterator.next();
				if (existDevice.getGuid().equals(device.getGuid())) {
					iterator.remove();
					break;
				}
			}
			otherDevices.add(device);
		}
	}

	/**
	 * Every entry with a matching device ID is removed, not just the first.
	 */
	final void removeDevice(TTDevice device) {
		for (Iterator iterator = roomDevices.iterator(); iterator.hasNext();) {
			TTDevice exist = (TTDevice) iterator.next();
			if (exist.getDeviceId() == device.getDeviceId()) {
				iterator.remove();
			}
		}
		for (Iterator iterator = otherDevices.iterator(); iterator.hasNext();) {
			TTDevice exist = (TTDevice) iterator.next();
			if (exist.getDeviceId() == device.getDeviceId()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Skips the connection the change came from and any connection not yet authorized. A
	 * one-device list is encoded again for each recipient.
	 */
	public void broadcastRoomChange(boolean isIn, TTDevice device,
			Connection fromConn) {
		Logger.debug(TAG, "广播通知新设备" + (isIn ? " 进入" : "离开") + " 房间：" + device);
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			Connection conn = (Connection) iterator.next();
			Logger.debug(TAG, "boardcastIntoRoomByTcp conn:" + conn);
			if (conn.getStatus() == 3 && // 已经验证
					fromConn != conn) {
				List devices = new ArrayList();
				devices.add(device);
				List protoDevices = DefaultEncoder
						.convertDevices(devices);
				DataBuffer msg = messageBuilder.createRoomMessage(
						isIn ? CmdType.DEVICE_INTO_ROOM
								: CmdType.DEVICE_LEAVE_ROOM, false,
						protoDevices, null, null);
				conn.send(msg);
			}
		}
	}

	/**
	 * The sender is found by the guid of the message's device. The save path is the save directory
	 * plus the title, and it is rejected when it resolves outside that directory. An existing file
	 * makes the path unique through makeUniqueName before the receive task is added.
	 */
	public void addDownloadTask(Connection conn, Message msg) {
		if (httpService == null) {
			Logger.error(TAG, "addDownloadTask http service null");
		} else {
			String remoteGuid = msg.getDevice().getGuid();

			TTDevice device = findDeviceByGuid(remoteGuid);
			if (device == null) {
				Logger.error(
						TAG,
						"添加下载任务,无法通过文件发送者的GUID找到已连接设备, GUID:"
								+ remoteGuid);
			} else {
				String savePath = config.getSaveDir()
						+ msg.getTitle();
				if (!isInsideDir(config.getSaveDir(), savePath)) {
					Logger.error(TAG, "添加下载任务, 文件路径不在保存目录内:" + savePath);
					return;
				}
				File file = new File(savePath);
				if (file.exists()) {
					Logger.debug(TAG, "添加下载任务, 文件已存在，重命名, 老文件名:" + savePath);
					savePath = FileUtil.makeUniqueName(savePath);
					Logger.debug(TAG, "新的文件名：" + savePath);
				}
				Logger.debug(TAG, dumpDevices());
				Logger.debug(TAG, "添加下载任务 remote:" + device.getDeviceModel() + ":"
						+ device.getGuid() + " remoteMsgId:" + msg.getRemoteId()
						+ " savePath:" + savePath + " resBaseUrl:"
						+ msg.getBaseUrl());
				httpService
						.addRecvTask(conn,
								msg,
								device,
								msg.getFileSize(),
								msg.getBaseUrl(),
								getLocalDevice().getGuid(), savePath);
			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so /data/save does not accept
	 * /data/saveX/f. Example: /data/save/../other/f becomes /data/other/f and is rejected. A path
	 * equal to the directory itself is also rejected, and an IOException gives false.
	 */
	private boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Logger.error(TAG, "isInsideDir exp:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Seeds the generator with lastMsgId so new IDs continue from the caller's value. Called once,
	 * from init.
	 */
	public IdGenerator createIdGenerator(int lastMsgId) {
		Logger.debug(TAG, "createIDGenerator:" + lastMsgId);
		IdGenerator idGen = new DefaultIdGenerator();
		idGen.setMessageId(lastMsgId);
		return idGen;
	}

	/**
	 * Public factory called from init, so overriding it changes the encoder used everywhere.
	 */
	public PacketFactory createMessageBuilder() {
		return new DefaultEncoder();
	}

	/**
	 * Likewise, it provides the parser shared by the TCP and UDP services.
	 */
	public DecodeListener createConnectionListener() {
		return new BootstrapDecoder(this);
	}

	/**
	 * Broadcast through the local UDP address, and only while UDP runs.
	 */
	public void requestApCreator() {
		if (isUdpStarted()) {
			UdpMessage msg = (UdpMessage) messageBuilder.createRoomMessage(
					CmdType.SCAN_AP_CREATOR, true, null, null, null);
			msg.setBroadcast(true);
			msg.setAddress(udpAddr);
			udpService.sendMessage(msg);
		}
	}

	public void stopUdp() {
		Logger.debug(TAG, "stopUdp");
		synchronized (lock) {
			if (udpService != null) {
				udpService.stop();
			}
		}
	}

	/**
	 * CLOSE_ROOM is sent before the connection list is cleared, and TCP_SERVER_CLOSED is sent
	 * while isServer still returns true, that is, before stopServer. Pending queued sends are
	 * dropped.
	 */
	public void stopTcpServer() {
		Logger.debug(TAG, "stopTcpServer");
		sendCloseRoom();
		clearConnections();
		messageQueue.clear();
		if (isServer())
			sendTcpClosed();

		synchronized (lock) {
			if (tcpServer != null) {
				tcpServer.stopServer();
			}
		}

		if (localDevice != null)
			localDevice.setRoomOwner(false);
		stopHeartbeatCheck();
	}

	/**
	 * Each stop runs in its own try, so a failure in one does not stop the others.
	 */
	public void stopAll() {
		Logger.debug(TAG, "stopAll");

		try {
			stopTcpServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			stopUdp();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			stopHttp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops both the serving and the downloading sides of the HTTP service.
	 */
	public void stopHttp() {
		Logger.debug(TAG, "stopHttp");
		synchronized (lock) {
			if (httpService != null) {
				httpService.stopServer();
				httpService.stopClient();
			}
		}
	}

	/**
	 * This and the other on methods below are empty here, so reacting to these events needs an
	 * override.
	 */
	public void onRecvTaskChanged(TransferTask task) {
	}

	public void onApCreated(boolean created) {
	}

	public void onNewConnection(Connection conn) {
	}

	public void onDevicesUpdated(TTDevice fromDevice, List devices) {
	}

	public void onServerClosed(TTDevice device) {
	}

	public void onRoomFull(TTDevice device) {
	}

	public void onDeviceLeaveRoom(TTDevice device) {
	}

	public void onScanRequest(TTDevice device) {
	}

	public void onDeviceEnterRoom(TTDevice device) {
	}

	public void onCatStatusChanged(Connection conn, TTDevice device) {
	}

	public void onApScanned(List hotspots) {
	}

	public void onCloseRoom(TTDevice device) {
	}

	public void onApClosed(boolean bySystem) {
	}

	public void onTcpRunningChanged(boolean running) {
	}

	public void onDisconnected(Connection conn, boolean authorized) {
	}

	public void onResourceReceived(Connection conn, Message msg) {
	}

	public void onHotspotState(boolean bool) {
	}

	public void onHttpRunningChanged(boolean running) {
	}

	public void onUdpRunningChanged(boolean running) {
	}

	public void onWifiEnabledChanged(boolean enabled) {
	}

	public void onRoomInfo(Connection conn, TTDevice fromDevice,
			List devices) {
	}

	public void onDevicesReceived(Connection conn, TTDevice fromDevice,
			List devices) {
	}

	/**
	 * inited stays true, so a later init call returns early and does not rebuild the services.
	 */
	public void release() {
		unlockWifi();
		stopAll();
		if (wifiHotspotManager != null) {
			wifiHotspotManager.stopListening();
		}
	}

	/**
	 * Unlike release, this leaves the UDP, TCP and HTTP services running. It only releases the
	 * multicast lock, stops scanning, closes the client connection and stops listening.
	 */
	public void pause() {
		unlockWifi();
		stopScanApInterval();
		closeClientConnection();
		if (wifiHotspotManager != null) {
			wifiHotspotManager.stopListening();
		}
	}
}
