/*
 * Holds the state of one link carried by a Transport: its transport-assigned id, endpoint, server
 * flag, status, last keep-alive time and a free attachment. send passes a message to the transport
 * keyed by the id and stamps the returned future with this connection. ConnectionListener and
 * ConnectionManager create and fill these objects.
 */
package dz.transfer.connection;

import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.net.Transport;
import dz.transfer.util.Logger;

public class Connection
{
  private Object attachment;
  private EndPoint endPoint;
  private boolean isServer = false;
  private long lastKeepAlive;
  private Transport serveable;
  private long id;
  /**
   * Status values set in this package are 0 when openConnection creates the connection and 2 after
   * the transport reports it closed.
   */
  private int status = 0;
  
  public Object getAttachment()
  {
    return this.attachment;
  }
  
  public EndPoint getEndPoint()
  {
    return this.endPoint;
  }
  
  public long getId()
  {
    return this.id;
  }
  
  public long getLastKeepAlive()
  {
    return this.lastKeepAlive;
  }
  
  public int getServeableType()
  {
    // -1 marks a connection with no transport yet; toString prints the same value.
    if (this.serveable == null) {
      return -1;
    }
    return this.serveable.getType();
  }
  
  public int getStatus()
  {
    return this.status;
  }
  
  public void setLastKeepAlive(long lastKeepAlive)
  {
    Logger.debug("TTCONNECTION", "setLastKeepAlive:" + lastKeepAlive);
    this.lastKeepAlive = lastKeepAlive;
  }
  
  public boolean isServer()
  {
    return this.isServer;
  }
  
  public MessageFuture send(Message message)
  {
    Logger.debug("TTCONNECTION", "connection " + this.id + " send");
    // Both checks throw rather than return, so a null result means only that the transport
    // returned no future.
    if (this.serveable == null) {
      throw new IllegalStateException("serveable is null");
    }
    if ((this.endPoint == null) || (this.endPoint.getRemote() == null)) {
      throw new IllegalStateException("EndPoint is null or remote is null");
    }
    MessageFuture future = this.serveable.sendTo(this.id, message);
    if (future != null) {
      future.setResponse(this);
    }
    return future;
  }
  
  public void setAttachment(Object attachment)
  {
    this.attachment = attachment;
  }
  
  public void setEndPoint(EndPoint endPoint)
  {
    this.endPoint = endPoint;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public void setServeable(Transport serveable)
  {
    this.serveable = serveable;
  }
  
  public void setServer(boolean isServer)
  {
    this.isServer = isServer;
  }
  
  public void setStatus(int status)
  {
    this.status = status;
    // Every status change also counts as activity and refreshes the keep-alive time.
    this.lastKeepAlive = System.currentTimeMillis();
  }
  
  @Override
  public String toString()
  {
    return "conn id:" + this.id + " isSvr:" + this.isServer + " status:" + this.status + " type:" + getServeableType() + " 0:UDP 1:TCP 2:HTTP";
  }
}
