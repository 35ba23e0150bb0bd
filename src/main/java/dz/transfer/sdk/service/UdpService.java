/*
 * Runs UDP messaging. start builds a UdpTransport with the broadcast address, wraps it in a
 * ConnectionManager bound to the listener address, and routes each received UdpMessage to the
 * inherited parser with no connection. The started flag follows the manager's state callbacks, and
 * start and stop share one lock.
 */
package dz.transfer.sdk.service;

import dz.transfer.connection.ConnectionManager;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.core.net.Address;
import dz.transfer.core.net.UdpTransport;
import dz.transfer.util.Logger;

/**
 * UdpService提供UDP的服务能力
 * 
 */
public class UdpService extends TransferServiceBase {
  private static final String TAG = "TTUdpService";
  private ConnectionManager server;
  private Address listener;
  private Address broadcastAddress;
  boolean started = false;
  private Integer lock = Integer.valueOf(0);

  
  /**
   * Needs start to have run first, since server is created there.
   */
  public void sendMessage(UdpMessage msg)
  {
    Logger.d(TAG, "sendUdp msg:" + msg);
    server.sendMessage(msg);
  }
  
  public void setAddress(Address res)
  {
    listener = res;
  }

  /**
   * Where broadcasts go, and the host the broadcast socket listens on.
   */
  public void setBroadcastAddress(Address address)
  {
    broadcastAddress = address;
  }

  public boolean isStarted()
  {
    return started;
  }

  /**
   * setAddress and setBroadcastAddress must be called before this, since both values are read
   * here. Throws when already started, so a second start needs a stop, or a state callback
   * reporting not running, in between.
   */
  public void start()
  {
    synchronized (lock)
    {
      Logger.d(TAG, "start");
      if(this.started)
      {
        Logger.d(TAG, "already started");
        throw new IllegalStateException("already started");
      }
      
      UdpTransport transport = new UdpTransport();
      transport.setBroadcastAddress(broadcastAddress);
      server = new ConnectionManager(transport) {
        @Override
        public void onServeableStateChanged(boolean running)
        {
          Logger.d(TAG, "mUdpServer started:" + running);
          onRunningChanged(running);
          UdpService.this.started = running;
        }

        @Override
        public void onUdpReceived(UdpMessage msg)
        {
          UdpService.this.parser.onMessage(null, msg);
        }
      };
      server.startServeable(listener);
    }
  }

  public void stop()
  {
    Logger.d(TAG, "stop");
    synchronized (lock)
    {
      if (null != server)
      {
        server.stopServeable();
      }
      this.started = false;
    }
  }
}
