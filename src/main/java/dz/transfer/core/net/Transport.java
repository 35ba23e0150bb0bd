package dz.transfer.core.net;

import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.UdpMessage;

/**
 * Transport contract shared by server and client roles; getType tells the kinds apart.
 */
public interface Transport {
    /**
     * send a message to the client with the given id
     *
     * @param id   client id
     * @param data message to send
     */
    public MessageFuture sendTo(long id, Message data);

    /**
     * send a udp datagram
     *
     * @param msg datagram to send
     */
    public MessageFuture send(UdpMessage msg);

    /**
     * method to stop the server
     */
    public void stop();

    /**
     * method to close the client by id
     */
    public void close(long id);

    /**
     * method to start the server and listen on given address
     */
    public void start(Address local);

    /**
     * set message listener to handle message from client
     */
    public void setListener(TransportListener listener);

    /**
     * @return ClientId
     */
    public long connect(Address remote);

    /**
     * get local address
     */
    public Address getLocalAddress();

    /**
     * query running status,return true if running.
     */
    public boolean isRunning();

    /**
     * the kind of transport: 0 UDP, 1 TCP, 2 HTTP
     */
    public int getType();
}
