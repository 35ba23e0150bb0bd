/*
 * Owns one Transport and tracks its open links in a Hashtable keyed by transport id. The
 * constructor hooks a ConnectionListener to the transport, so connects, messages and closes update
 * that table and reach the empty on-hooks that subclasses override. openConnection needs the
 * transport started by startServeable first, or it throws. closeAll and closeConnection only ask
 * the transport to close ids, and entries leave the table when the transport reports onClosed.
 */
package dz.transfer.connection;

import dz.transfer.core.message.Message;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.core.net.Address;
import dz.transfer.core.net.Transport;
import dz.transfer.util.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionManager
{
  /**
   * Package-visible so ConnectionListener can add and remove entries; Hashtable synchronizes each
   * single call.
   */
  Hashtable<Long, Connection> connections = new Hashtable<>(5);
  private int maxConnections = Integer.MAX_VALUE;
  protected Transport serveable;
  
  public ConnectionManager(Transport serveable)
  {
    this.serveable = serveable;
    // The listener holds this manager, so transport callbacks can update the table from the moment
    // the transport runs.
    this.serveable.setListener(new ConnectionListener(this));
  }
  
  public synchronized void closeAll()
  {
    Logger.debug("TTConnectionManager", "closeAll");
    if (this.connections.size() == 0)
    {
      Logger.debug("TTConnectionManager", "no connections");
    }
    else if ((this.serveable != null) && (this.serveable.isRunning()))
    {
      // Only close requests are sent here; the table empties later, entry by entry, as onClosed
      // reports each close.
      Enumeration<Connection> elements = this.connections.elements();
      while (elements.hasMoreElements())
      {
        Connection connection = elements.nextElement();
        this.serveable.close(connection.getId());
      }
    }
    else
    {
      Logger.debug("TTConnectionManager", "servealbe null");
    }
  }
  
  public void closeConnection(Connection connection)
  {
    Logger.debug("TTConnectionManager", "close :" + connection + " serveable:" + this.serveable);
    if (connection != null)
    {
      // A connection not in the table, such as one already reported closed, is logged and not
      // passed to the transport.
      if (!this.connections.containsKey(connection.getId())) {
        Logger.error("TTConnectionManager", "no conn, connection size:" + this.connections.size());
      } else if ((this.serveable != null) && (this.serveable.isRunning())) {
        this.serveable.close(connection.getId());
      } else {
        Logger.debug("TTConnectionManager", "servealbe null");
      }
    }
  }
  
  public int getConnectionCount()
  {
    return this.connections.size();
  }
  
  public Address getLocalEndPoint()
  {
    return this.serveable.getLocalAddress();
  }
  
  public Connection openConnection(Address address)
  {
    if (this.serveable == null) {
      throw new IllegalStateException("serveable is null");
    }
    if (this.connections.size() >= this.maxConnections) {
      throw new IllegalStateException("connection full, max:" + this.maxConnections + " current:" + this.connections.size());
    }
    if (!this.serveable.isRunning()) {
      throw new IllegalStateException("serveable not started");
    }
    Connection connection = new Connection();
    connection.setEndPoint(new EndPoint(null, address));
    connection.setStatus(0);
    connection.setServeable(this.serveable);
    long id = this.serveable.connect(address);
    // An id of -1 means no connection was made: nothing is stored and null is returned, so callers
    // must check the result.
    if (id != -1L)
    {
      connection.setId(id);
      this.connections.put(Long.valueOf(connection.getId()), connection);
      return connection;
    }
    return null;
  }
  
  /**
   * Hooks left empty for subclasses; ConnectionListener calls them from transport callbacks.
   */
  public void onConnectionClosed(Connection connection) {}
  
  public void onConnectionOpened(Connection connection) {}
  
  public void onMessageReceived(Connection connection, Message message) {}
  
  public void onUdpReceived(UdpMessage message) {}
  
  public void onServeableError() {}
  
  public void onServeableStateChanged(boolean started) {}
  
  public void onServeableStopped() {}
  
  public void sendMessage(UdpMessage message)
  {
    // UDP messages bypass the connection table and go straight to the transport.
    this.serveable.send(message);
  }
  
  public void startServeable(Address address)
  {
    Logger.debug("TTConnectionManager", "start:" + address + " serveable:" + this.serveable);
    if (this.serveable == null) {
      throw new IllegalStateException("serveable is null");
    }
    // Starting twice throws, while stopping a transport that is not running only logs.
    if (this.serveable.isRunning()) {
      throw new IllegalStateException("serveable is already started");
    }
    this.serveable.start(address);
  }
  
  public void stopServeable()
  {
    Logger.debug("TTConnectionManager", "stop serveable:" + this.serveable);
    if ((this.serveable != null) && (this.serveable.isRunning()))
    {
      this.serveable.stop();
      return;
    }
    Logger.debug("TTConnectionManager", "mServeable is null or not started");
  }
}
