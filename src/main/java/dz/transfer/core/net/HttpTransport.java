/*
 * Client-only transport that turns connect calls into HTTP requests. Each connect opens a
 * connection from an HttpAddress, applies its headers, registers an HttpSession under a new id and
 * starts that session's reader thread. Received chunks and closures reach the listener from the
 * reader thread, and close stops a session by its id. Server, UDP and sendTo operations throw
 * UnsupportedOperationException.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.util.Logger;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Set;

public class HttpTransport implements Transport {

	private TransportListener listener;
	/**
	 * Read and changed both from callers and from receive threads, so it is a Hashtable.
	 */
	Hashtable sessions = new Hashtable();

	@Override
	public MessageFuture sendTo(long connectionId, Message msg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MessageFuture send(UdpMessage msg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop() {

	}

	@Override
	public void close(long connectinoId) {
		Logger.debug("TTHttpClient", "close id:" + connectinoId);
		// The long id is boxed to Long, which matches the Long keys that connect stores.
		HttpSession s = (HttpSession) sessions.get(connectinoId);
		if (s == null) {
			Logger.error("TTHttpClient", "cant find session for id:" + connectinoId);
			return;
		}
		s.stop();
		sessions.remove(connectinoId);
	}

	@Override
	public void start(Address bindAddr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setListener(TransportListener listener) {
		this.listener = listener;
	}

	@Override
	public long connect(Address remoteAddr) {
		Logger.debug("TTHttpClient", "connect remoteAddr:" + remoteAddr);
		if (remoteAddr == null || !(remoteAddr instanceof HttpAddress))
			throw new IllegalArgumentException("must instanceof HttpAddress");

		HttpAddress addr = (HttpAddress) remoteAddr;
		String url = addr.getUrl();

		Logger.debug("TTHttpClient", "url:" + url);

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			// Both timeouts are 20000 ms, that is 20 seconds.
			connection.setReadTimeout(20000);
			connection.setConnectTimeout(20000);

			applyHeaders(connection, addr.getParams().getHeaders());

			// The current time in milliseconds is the connection id; two connects in the same
			// millisecond still get ids of their own.
			Long id = AbstractTransport.nextId();
			if (listener != null) {
				// OnConnect reports false, the client side, before the request has been sent.
				listener.onConnect(id, false, remoteAddr);

			}
			// The session keeps the listener as it is now; a later setListener does not reach
			// sessions already open.
			HttpSession session = new HttpSession(this, id, connection,
					addr.getParams(), listener);
			sessions.put(id, session);
			session.start();
			return id;

		} catch (MalformedURLException e) {
			Logger.error("TTHttpClient",
					"connect MalformedURLException e:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Logger.error("TTHttpClient", "connect IOException e:" + e.getMessage());
			e.printStackTrace();
		}

		// -1 means no session was created, after a malformed url or an I/O error while opening the
		// connection.
		return -1;
	}

	private void applyHeaders(HttpURLConnection connection,
			Hashtable hashtable) {

		// Each pair becomes a request property; this has to happen before the connection is used.
		for (String key : (Set<String>) hashtable.keySet()) {
			String val = (String) hashtable.get(key);

			if (key != null && val != null)
				connection.setRequestProperty(key, val);
			Logger.info("TTHttpClient", "Head:" + key + " - " + val);
		}

	}

	@Override
	public Address getLocalAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRunning() {
		// Always reports running, since this transport has no start step.
		return true;
	}

	@Override
	public int getType() {
		return 2;
	}

}
