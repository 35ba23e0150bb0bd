package dz.transfer.core.net;

import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.UdpMessage;

/**
 * Subclasses that handle UDP must override send; the default throws.
 */
public abstract class AbstractTransport implements Transport {
	protected TransportListener listener;
	protected Address localAddress;
	private static long lastId;

	/**
	 * A connection id: the time in milliseconds, or one above the last id when that is not
	 * later, so two connections opened in the same millisecond never share one.
	 */
	static synchronized long nextId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return lastId;
	}

	@Override
	public MessageFuture send(UdpMessage msg) {
		throw new UnsupportedOperationException("do not support udp");
	}

	@Override
	public void setListener(TransportListener mListener) {
		this.listener = mListener;
	}

	@Override
	public Address getLocalAddress() {
		return localAddress;
	}

}
