/*
 * Source of ids for messages, tasks and devices; setMessageId sets where message ids continue
 * from.
 */
package transfer.sdk;

public interface IdGenerator {
	int nextMessageId();
	void setMessageId(int id);
	int nextTaskId();
	int nextDeviceId();
}
