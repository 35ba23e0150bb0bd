/*
 * Handle for a sent message: the sender reports progress, completion or failure on it, and a
 * listener set on it hears them.
 */
package dz.transfer.core.message;

import dz.transfer.connection.Connection;

public interface MessageFuture {
	void complete();

	void updateProgress(long progress, long total);

	void setListener(FutureListener futureListener);

	void setResponse(Connection connection);

	void fail(Throwable e);

	Connection getResponse();
}
