/*
 * Address backed by an InetSocketAddress.
 */
package dz.transfer.core.net;

import java.net.InetSocketAddress;

public class HostPortAddress implements Address {
	private InetSocketAddress socketAddress;

	public HostPortAddress(String host, int port) {
		super();
		socketAddress = new InetSocketAddress(host, port);
	}

	public HostPortAddress(InetSocketAddress socketAddress) {
		super();
		this.socketAddress = socketAddress;
	}

	@Override
	public String getHost() {
		// Returns the numeric IP text of the resolved address, not the name passed in: new
		// HostPortAddress("localhost", 80) reports host 127.0.0.1.
		return socketAddress.getAddress().getHostAddress();
	}

	@Override
	public int getPort() {

		return socketAddress.getPort();
	}

	@Override
	public String toString() {
		return "HostPortAddress host: " + getHost() + " port:" + getPort();
	}
}
