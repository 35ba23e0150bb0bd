/*
 * Binds one HTTP connection to its id, headers, listener and transport, and owns the thread that
 * reads the response. stop clears the running flag that the reader checks on each pass, then
 * disconnects and interrupts the thread.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.HttpHeaders;
import dz.transfer.util.Logger;
import java.net.HttpURLConnection;

public class HttpSession {
	long id;
	HttpHeaders headers;
	HttpURLConnection connection;

	public HttpSession(HttpTransport transport, long id,
			HttpURLConnection connection, HttpHeaders params,
			TransportListener listener) {
		this.transport = transport;
		this.running = false;
		this.connection = connection;
		this.listener = listener;
		this.id = id;
		this.headers = params;

	}

	TransportListener listener;
	boolean running;
	final HttpTransport transport;
	Thread thread;

	public synchronized void start() {
		// A second start before stop throws; stop sets thread back to null.
		if (thread != null) {
			throw new RuntimeException("thread running");
		}
		running = true;
		thread = new Thread(new HttpReceiveTask(this));
		thread.setName("TTHttpClient#" + id);
		thread.start();
	}

	public synchronized void stop() {
		Logger.debug("TTHttpClient#Session", "stop running:" + running);
		if (running) {
			running = false;
			this.connection.disconnect();
			try {
				thread.interrupt();
			} catch (Exception ex) {
				Logger.error("TTHttpClient#Session", "stop exp:" + ex.getMessage());
			}
			thread = null;
		}
	}
}
