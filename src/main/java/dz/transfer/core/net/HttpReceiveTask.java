/*
 * Runs on a session's own thread. It checks for a 200 response, then streams the body to the
 * session's listener in chunks of up to 16 KB. At the end of the body, or on a failure, it reports
 * closure, disconnects and drops the session from its transport's table. Stopping the session ends
 * the loop at its next pass.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.FailedMessage;
import dz.transfer.core.message.ResponseChunk;
import dz.transfer.util.Logger;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

class HttpReceiveTask implements Runnable {

	final HttpSession session;
	/**
	 * True only when the server answered with a code other than 200; it is copied into the
	 * FailedMessage so a listener can tell that case from a read error.
	 */
	boolean failed;

	HttpReceiveTask(HttpSession session) {
		this.session = session;
		this.failed = false;
	}

	@Override
	public void run() {
		InputStream is = null;
		try {
			if (session.connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error("TTHttpClient#Session", "resp code not 200");
				failed = true;
				throw new IOException();
			}

			byte[] buffer = new byte[1024 * 16];

			is = new BufferedInputStream(session.connection.getInputStream());

			long contentLength = session.connection.getContentLength();
			Logger.debug("TTHttpClient#Session", "html conent len:" + contentLength);

			// One chunk object and one buffer are reused for every read, so a listener must use
			// the bytes before onReceive returns; totalLength is the Content-Length, -1 when the
			// server gives none.
			ResponseChunk msg = new ResponseChunk(buffer, 0, 0, contentLength);

			int read = 0;
			Logger.debug("TTHttpClient#Session", "recv begin");

			do {
				if (!session.running) {
					break;
				}
				read = is.read(buffer);
				if (read == -1)
					break;
				msg.setRangeAndTotalLength(buffer, 0, read, contentLength);
				msg.setPayload(this.session.headers.getBody());
				session.listener.onReceive(session.id, msg);
			} while (true);
			Logger.debug("TTHttpClient#Session", "recv complete");
			session.listener.onClosed(session.id);
			is.close();
			session.connection.disconnect();
			session.transport.sessions.remove(session.id);
		} catch (IOException ex) {
			ex.printStackTrace();
			FailedMessage msg = new FailedMessage();
			msg.failed = failed;
			msg.data = session.headers.getBody();
			session.listener.onReceive(session.id, msg);

			Logger.error("TTHttpClient#Session", "recv error:" + ex.getMessage());
			if (session.listener != null) {
				session.listener.onClosed(session.id);
			}
			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				session.connection.disconnect();
			} catch (Exception e) {
			}
			session.transport.sessions.remove(session.id);
		} catch (Exception ex) {
			Logger.error("TTHttpClient#Session", "Exception err:" + ex.getMessage());
		}

	}
}
