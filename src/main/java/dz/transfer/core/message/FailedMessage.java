/*
 * Reports a failed receive to the listener, with an attached object and a failure flag.
 */
package dz.transfer.core.message;

public class FailedMessage extends Message {
	public Object data;
	public boolean failed = false;
}
