/*
 * Sends and receives datagrams on two sockets on one port: one bound to the broadcast host, one to
 * the local bind host. start opens both and starts a listening thread for each; each received
 * packet is copied out and handed to the listener as a UdpMessage. stop closes the sockets, which
 * ends the blocking receives. An I/O error without a prior stop stops the transport and reports
 * onTerminate. Both direct and broadcast sends go out through the direct socket.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.util.Logger;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class UdpTransport extends AbstractTransport {

	/**
	 * Shared by both listening loops; each loop clears it on entry, and stop sets it.
	 */
	boolean stopRequested = false;
	/**
	 * Each listening flag is true while its loop runs; isRunning needs both.
	 */
	boolean broadcastListening = false;
	boolean udpListening = false;
	DatagramSocket udpSocket;
	DatagramSocket broadcastSocket;
	Thread broadcastThread;
	Thread udpThread;
	/**
	 * 4096 bytes; a longer datagram is cut to this length on receive.
	 */
	int bufferSize = 1024*4;

	/**
	 * The broadcast target, a setting: its host is also where the broadcast socket listens.
	 */
	Address broadcastAddress;

	/**
	 * Nastaveno, kdyz byl zavolan stop()
	 */
	private boolean stopCalled = false;

	final void listenBroadcast() throws IOException {
		Logger.debug("TTUdpBroadcast", "listenBroadcast");

		// A second caller returns at once and leaves the running loop alone.
		if (broadcastListening) {
			Logger.info("TTUdpBroadcast", "broadcast listening return");
			return;
		}

		broadcastListening = true;
		stopRequested = false;
		// One buffer is reused for every packet, so each packet's bytes are copied into an array
		// of exactly its length before they are passed on.
		byte[] buffer = new byte[bufferSize];
		while (!stopRequested) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			Logger.debug("TTUdpBroadcast", "\u7b49\u5f85\u63a5\u6536\u5e7f\u64adUDP");
			// Blocks until a packet arrives; closing the socket in stop makes this throw, which is
			// how the loop ends while it waits.
			broadcastSocket.receive(packet);
			Logger.debug("TTUdpBroadcast",
					"\u63a5\u6536\u5230\u5e7f\u64adUDP len:"
							+ packet.getLength() + " from:"
							+ packet.getAddress());
			byte[] tmp = new byte[packet.getLength()];
			System.arraycopy(buffer, packet.getOffset(), tmp, 0,
					packet.getLength());

			onPacketReceived(packet.getAddress(), packet.getPort(), tmp, true);
		}
		broadcastSocket.disconnect();
		broadcastListening = false;
	}

	final void listenUdp() throws IOException {
		Logger.debug("TTUdpBroadcast", "listenUdp");

		if (udpListening) {
			Logger.debug("TTUdpBroadcast", "udp listening return");
			return;
		}

		udpListening = true;
		stopRequested = false;
		byte[] buffer = new byte[bufferSize];
		while (!stopRequested) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			Logger.debug("TTUdpBroadcast", "listenUdp wait receive");
			udpSocket.receive(packet);
			Logger.debug("TTUdpBroadcast", "\u63a5\u6536\u5230UDP len:"
					+ packet.getLength() + " \u6765\u81ea:"
					+ packet.getAddress());
			byte[] tmp = new byte[packet.getLength()];
			System.arraycopy(buffer, packet.getOffset(), tmp, 0,
					packet.getLength());
			// Direct packets are not marked as broadcast.
			onPacketReceived(packet.getAddress(), packet.getPort(), tmp, false);
		}
		udpSocket.disconnect();
		udpListening = false;
	}

	final void terminate() {
		Logger.debug("TTUdpBroadcast", "onTerminate mStopCalled:" + stopCalled);
		// After a stop call, the socket errors it causes are expected and nothing more is done;
		// otherwise the transport shuts itself down and tells the listener.
		if (!stopCalled) {
			stop();
			if (listener != null)
				listener.onTerminate();
		}
	}

	@Override
	public MessageFuture sendTo(long connectionHandle, Message msg) {
		throw new UnsupportedOperationException("udp do not support send");
	}

	@Override
	public MessageFuture send(UdpMessage msg) {
		Logger.debug("TTUdpBroadcast", "sendUdp msg:" + msg);
		// The parameter is typed UdpMessage, so this test fails only for null.
		if (!(msg instanceof UdpMessage)) {
			Logger.error("TTUdpBroadcast",
					"sendUdp, msg must instance of UdpMessage");
			throw new IllegalArgumentException(
					"msg must instance of UdpMessage");
		}

		UdpMessage udp = (UdpMessage) msg;

		if (udp.getAddress() == null)
			throw new IllegalArgumentException("no remote addr");

		if (udpSocket == null)
			throw new IllegalStateException("udpSocket is null");

		Logger.debug("TTUdpBroadcast", "sendUdp isBoradcast:"
				+ udp.isBroadcast());
		try {
			// A broadcast message ignores its own address, though the address must still be set to
			// pass the check above.
			if (udp.isBroadcast()) {
				sendBroadcast(udp.getData());
			} else {
				sendPacket(udp.getAddress().getHost(),
						udp.getAddress().getPort(), udp.getData());
			}
		} catch (Exception e) {
			Logger.error("TTUdpBroadcast",
					"sendUdp msg:" + msg + " exp:" + e.getMessage());
			// A failed host lookup lands here and is rethrown unchecked; errors from the socket
			// send itself are logged inside sendPacket and never reach this point.
			throw new RuntimeException("cant send:" + e.getMessage());
		}
		// No future is returned; the send has already finished or failed by now.
		return null;
	}

	@Override
	public synchronized void stop() {
		Logger.debug("TTUdpBroadcast", "stop");
		stopRequested = true;
		stopCalled = true;
		try {
			// Before start the sockets are null; the exceptions this causes are caught and logged
			// like close errors.
			udpSocket.close();
		} catch (Exception ex) {
			Logger.error("TTUdpBroadcast", "stop exp:" + ex.getMessage());
		}

		try {
			broadcastSocket.close();
		} catch (Exception ex) {
			Logger.error("TTUdpBroadcast", "stop exp:" + ex.getMessage());
		}

		if (broadcastThread != null)
			broadcastThread.interrupt();

		if (udpThread != null)
			udpThread.interrupt();

		broadcastListening = false;
		udpListening = false;
	}

	@Override
	public void close(long connectinoId) {
		throw new UnsupportedOperationException("udp dont support close");
	}

	@Override
	public synchronized void start(Address bindAddr) {
		Logger.debug("TTUdpBroadcast", "start:" + bindAddr);

		// A transport whose two loops are both listening is left as it is.
		if (isRunning()) {
			Logger.debug("TTUdpBroadcast", "already started");
			return;
		}

		stopCalled = false;
		this.localAddress = bindAddr;

		try {
			// bind udp listening thread
			InetAddress all = InetAddress.getByName(broadcastAddress.getHost());

			broadcastSocket = new DatagramSocket(bindAddr.getPort(), all);
			broadcastSocket.setBroadcast(true);

			// The direct socket takes the same port on the bind host; if this fails, the catch
			// closes the broadcast socket already opened.
			udpSocket = new DatagramSocket(bindAddr.getPort(),
					InetAddress.getByName(bindAddr.getHost()));

			// broadcast reply listener
			broadcastThread = new Thread() {
				@Override
				public void run() {
					try {
						listenBroadcast();
					} catch (IOException e) {
						terminate();
						Logger.error("TTUdpBroadcast",
								"broadcast exp:" + e.getMessage());
					}
				}
			};
			broadcastThread.setName("UDP Boradcast Listen Thread");
			broadcastThread.start();

			udpThread = new Thread() {
				@Override
				public void run() {
					try {
						listenUdp();
					} catch (IOException e) {
						terminate();
						Logger.error("TTUdpBroadcast", "udp exp:" + e.getMessage());
						e.printStackTrace();
					}
				}
			};
			udpThread.setName("UDP Send Thread");
			udpThread.start();

			// Reports success once both threads are started, which may be before their loops have
			// begun listening.
			if (listener != null)
				listener.onStartResult(true);

		} catch (Exception ex) {
			Logger.error("TTUdpBroadcast", "start exp:" + ex.getMessage());
			// A broadcast socket bound before the failure would hold the port.
			if (broadcastSocket != null)
				broadcastSocket.close();
			if (listener != null)
				listener.onStartResult(false);
		}
	}

	void sendPacket(String host, int port, byte[] data)
			throws UnknownHostException {
		Logger.debug("TTUdpBroadcast", "sendUdp to:" + host + " port:" + port
				+ " tid:" + Thread.currentThread().getId());
		// The packet carries the whole data array, from index 0 to its end.
		DatagramPacket pk = new DatagramPacket(data, data.length);
		pk.setAddress(InetAddress.getByName(host));
		pk.setPort(port);
		try {
			udpSocket.send(pk);
		} catch (Exception e) {
			Logger.error("TTUdpBroadcast", "sendUdp exp:" + e.getMessage());
			e.printStackTrace();
		}
	}

	public void onPacketReceived(InetAddress from, int port, byte[] data,
			boolean broadcast) {
		// Packets are dropped when no listener is set.
		if (this.listener != null) {
			UdpMessage msg = new UdpMessage();
			msg.setData(data);
			msg.setBroadcast(broadcast);
			msg.setAddress(new HostPortAddress(new InetSocketAddress(from,
					port)));
			this.listener.onUdpReceive(msg);
		}
	}

	/**
	 * Sending goes through the direct socket, not the broadcast socket, to the broadcast address
	 * and port.
	 */
	void sendBroadcast(byte[] data) throws UnknownHostException {
		sendPacket(broadcastAddress.getHost(), broadcastAddress.getPort(), data);
	}

	public void setBroadcastAddress(Address address) {
		this.broadcastAddress = address;
	}

	@Override
	public long connect(Address remoteAddr) {
		throw new UnsupportedOperationException("udp do not support connect");
	}

	@Override
	public boolean isRunning() {
		// False until both listening loops have started, and false again after stop clears the
		// flags.
		return broadcastListening && udpListening;
	}

	@Override
	public int getType() {
		return 0;
	}
}
