package dz.transfer.sdk.service;

import dz.transfer.core.ServerWrapper;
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
  private ServerWrapper server;
  private Address listener;
  boolean started = false;
  /**
   * The boxed Integer is used only as the monitor for start and stop, so both methods serialize on
   * this one object.
   */
  private Integer lock = Integer.valueOf(0);

  
  public void sendMessage(UdpMessage msg)
  {
    Logger.d(TAG, "sendUdp msg:" + msg);
    server.send(msg);
  }
  
  public void setParser(Address res)
  {
    listener = res;
  }

  public boolean isStarted()
  {
    return started;
  }

  public void start()
  {
    synchronized (lock)
    {
      Logger.d(TAG, "start");
      // start may be called only once while running; stop clears the flag so a later start builds
      // a new server.
      if(this.started)
      {
        Logger.d(TAG, "already started");
        throw new IllegalStateException("already started");
      }
      
      server = new ServerWrapper(new UdpTransport()) {
        @Override
        public void onStarted(boolean running)
        {
          Logger.d(TAG, "mUdpServer started:" + running);
          onRunningChanged(running);
          // The started flag follows the transport's report, so it may stay false after start
          // until onStarted fires.
          UdpService.this.started = running;
        }

        @Override
        public void onMessage(UdpMessage msg)
        {
          // Incoming datagrams go to the inherited parser with a null connection.
          UdpService.this.parser.handleMessage(null, msg);
        }
      };
      server.connect(listener);
    }
  }

  public void stop()
  {
    Logger.d(TAG, "stop");
    synchronized (lock)
    {
      if (null != server)
      {
        server.stop();
      }
      this.started = false;
    }
  }
}
