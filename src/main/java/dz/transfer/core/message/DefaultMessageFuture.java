/*
 * Tracks one request's outcome and passes progress, success and failure to a single listener.
 * complete and fail set the shared done flag under the object's lock, and setListener reads that
 * flag under the same lock. So a listener attached after the outcome still hears it once.
 */
package dz.transfer.core.message;

import dz.transfer.connection.Connection;
import dz.transfer.util.Logger;

public class DefaultMessageFuture implements MessageFuture {
	private long requestId;
	private Connection response;
	private Message request;
	private FutureListener listener;
	/**
	 * Set by both complete and fail; completed then tells the two outcomes apart when setListener
	 * replays one.
	 */
	private boolean done;

	private boolean completed;

	public DefaultMessageFuture(long id, Message request) {
		Logger.debug("DefaultMessageFuture", "ctor id:"+id + " msg:"+request);
		this.requestId = id;
		this.request = request;
	
	}

	private void notifyProgress(long progress, long total){
		if(listener != null)
			listener.onProgress(this, request, progress, total);
	}
	
	private void notifyComplete(){
		if(listener != null)
			listener.onComplete(this, request);
	}
	
	private void notifyFailure(){
		if(listener != null)
			listener.onFailure(this, request);
	}
	
	@Override
	public void complete() {
		synchronized (this) {
			done = true;
			completed = true;
		}
		notifyComplete();
	}

	@Override
	public void updateProgress(long progess, long total) {
		synchronized (this){
			notifyProgress(progess, total);
		}
	}

	

	@Override
	public void setListener(FutureListener listener) {
		// The flag is read while the lock is held, but the callback runs after the lock is
		// released.
		boolean inv = false;
		synchronized (this) {
			this.listener = listener;
			if (done) {
				inv = true;
			}
		}
		// A result that came before the listener is replayed to it.
		if (inv) {
			if (completed)
				notifyComplete();
			else
				notifyFailure();
		}
	}

	@Override
	public void setResponse(Connection response) {
		this.response = response;
	}

	/**
	 * Unlike complete, this runs the failure callback while the lock is still held.
	 */
	@Override
	public void fail(Throwable cause) {
		synchronized (this) {
			done = true;
			notifyFailure();
		}
	}

	@Override
	public Connection getResponse() {
		return response;
	}
}
