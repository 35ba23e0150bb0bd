/*
 * Callbacks a MessageFuture makes on progress, success and failure; each passes the future and its
 * request message.
 */
package dz.transfer.core.message;

public interface FutureListener {
	void onComplete(MessageFuture future, Message msg);

	void onProgress(MessageFuture future, Message msg, long progress, long total);

	void onFailure(MessageFuture future, Message msg);
}
