/*
 * Callbacks a transport makes on start, stop, connect and close, and for incoming messages or
 * datagrams, tagged by connection id.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.Message;
import dz.transfer.core.message.UdpMessage;

public interface TransportListener {
	void onStartResult(boolean success);

	void onTerminate();

	void onReceive(long connectionId, Message msg);

	void onStopped();

	void onUdpReceive(UdpMessage msg);

	void onConnect(long connectionId, boolean isServer, Address addr);

	void onClosed(long connectionId);
}
