package dz.transfer.core.net;

/**
 * An endpoint given as host text and a port number.
 */
public interface Address {
	String getHost();

	int getPort();
}
