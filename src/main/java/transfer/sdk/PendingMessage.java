/*
 * Queue entry pairing a message with its target connection and device; the constructor does not
 * set forwarded, so it starts false.
 */
package transfer.sdk;

import dz.transfer.connection.Connection;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;

class PendingMessage {
    public Connection connection;
    public boolean forwarded;
    public TTDevice device;
    public Message message;

    public PendingMessage(Connection conn, Message message0, TTDevice dev) {
        connection = conn;
        message = message0;
        device = dev;
    }
}
