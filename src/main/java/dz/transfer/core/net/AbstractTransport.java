package dz.transfer.core.net;

import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.UdpMessage;

/**
 * Subclasses that handle UDP must override send; the default throws.
 */
public abstract class AbstractTransport implements TransferServer {
	protected TransportListener listener;
	protected Address localAddress;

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
