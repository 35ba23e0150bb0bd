package dz.transfer.core.message;

/**
 * The last two progress arguments are progress so far and total.
 */
public interface FutureListener {
	void onComplete(MessageFuture future, Message msg);

	void onProgress(MessageFuture future, Message msg, long l, long m);

	void onFailure(MessageFuture future, Message msg);
}
