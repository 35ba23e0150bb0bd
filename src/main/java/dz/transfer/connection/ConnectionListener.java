/*
 * Receives the transport's callbacks and turns them into changes to a ConnectionManager's
 * connection table and calls to its overridable hooks. onConnect builds and stores a Connection
 * for each new transport id. onReceive and onClosed look the id up, and an unknown id is logged
 * and dropped. Transport-wide events are forwarded unchanged.
 */
package dz.transfer.connection;

import dz.transfer.core.message.Message;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.core.net.Address;
import dz.transfer.core.net.TransportListener;
import dz.transfer.util.Logger;

public class ConnectionListener
  implements TransportListener
{
  final ConnectionManager manager;
  
  public ConnectionListener(ConnectionManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public synchronized void onClosed(long id)
  {
    Logger.info("TTConnectionManager", "onServeableDisconnected id:" + id);
    // get(id) autoboxes the long to a Long, matching the Long keys used by put.
    Connection connection = (Connection)this.manager.connections.get(id);
    if (connection == null)
    {
      Logger.error("TTConnectionManager", "onServeableConnectStatusChanged conn is null for id:" + id);
      return;
    }
    // The entry is removed before the hook runs, so onConnectionClosed sees the connection already
    // gone from the table and getConnectionCount already lowered.
    this.manager.connections.remove(Long.valueOf(id));
    this.manager.onConnectionClosed(connection);
    // Status 2 is set after the hook, so the hook still sees the previous status.
    connection.setStatus(2);
  }
  
  @Override
  public void onConnect(long id, boolean isServer, Address address)
  {
    Logger.debug("TTConnectionManager", "onServeableNewConnection id:" + id);
    Connection connection = new Connection();
    connection.setId(id);
    connection.setEndPoint(new EndPoint(null, address));
    connection.setServer(isServer);
    connection.setServeable(this.manager.serveable);
    this.manager.connections.put(Long.valueOf(id), connection);
    this.manager.onConnectionOpened(connection);
  }
  
  @Override
  public void onReceive(long id, Message message)
  {
    Connection connection = (Connection)this.manager.connections.get(id);
    if (connection == null)
    {
      Logger.error("TTConnectionManager", "onServeableReceived conn is null for id:" + id);
      return;
    }
    this.manager.onMessageReceived(connection, message);
  }
  
  @Override
  public void onStartResult(boolean started)
  {
    this.manager.onServeableStateChanged(started);
  }
  
  @Override
  public void onStopped()
  {
    this.manager.onServeableStopped();
  }
  
  @Override
  public void onTerminate()
  {
    this.manager.onServeableError();
  }
  
  @Override
  public void onUdpReceive(UdpMessage message)
  {
    this.manager.onUdpReceived(message);
  }
}
