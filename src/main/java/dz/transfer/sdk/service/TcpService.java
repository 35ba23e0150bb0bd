/*
 * Manages two connection managers. The server one listens on the endpoint and is rebuilt on each
 * startServer. The client one is created on the first connectTo and reused for later outgoing
 * connections. Both pass received messages to dispatchMessage, which hands them to the parser, and
 * pass connection open and close events to the overridable onNewConnection and onDisconnected
 * hooks. Subclasses choose the transport through createServerCodec and createClientCodec.
 */
package dz.transfer.sdk.service;

import dz.transfer.connection.Connection;
import dz.transfer.connection.ConnectionManager;
import dz.transfer.core.message.Message;
import dz.transfer.core.net.Address;
import dz.transfer.core.net.NioTcpServer;
import dz.transfer.core.net.TcpClient;
import dz.transfer.core.net.Transport;
import dz.transfer.util.Logger;

public class TcpService extends TransferServiceBase
{
	/**
	 * Set by the server's listening-state callback and cleared by stopServer; startServer checks
	 * it to refuse a second start.
	 */
	boolean serverRunning = false;
	/**
	 * startServer and stopServer synchronize on this object, so they do not interleave.
	 */
	private Integer lock = 0;
	/**
	 * Passed to the server manager on start, so set it with setEndpoint before startServer.
	 */
	private Address endpoint;
	protected ConnectionManager server;
	protected ConnectionManager client;

	public void onDisconnected(Connection conn){
		
	};
	
	/**
	 * Messages are dropped while no parser is set.
	 */
	public void dispatchMessage(Connection conn,Message message){
		if(parser!=null)
			parser.onMessage(conn, message);
	}
	
	public void setEndpoint(Address endpoint){
		this.endpoint=endpoint;
	}
	
	public Connection connectTo(Address address) {
		if(client == null) {
			Transport code = createClientCodec();
			// A subclass can return null from createClientCodec to refuse outgoing connections;
			// this throws UnsupportedOperationException.
			if(code == null) throw new UnsupportedOperationException();
			
			client = new ConnectionManager(code) {
				@Override
				public void onMessageReceived(Connection conn, Message message) {
					dispatchMessage(conn, message);
				}
				
				// The client's stop callback forwards to onStopped, not onRunningChanged.
				@Override
				public void onServeableStopped() {
					// The client's stop callback calls onStopped, not onRunningChanged, so the two
					// hooks tell client stop apart from server listening changes.
					TcpService.this.onStopped();
				};
				
				@Override
				public void onConnectionOpened(Connection conn) {
					Logger.debug("TTTcpService", "client onNewConnection conn:" + conn);
					TcpService.this.onNewConnection(conn);
					
				};
				
				@Override
				public void onConnectionClosed(Connection connection) {
					TcpService.this.onDisconnected(connection);
				};
			};
		}
		
		// Callers such as downloadFile check for a null result before using the connection.
		return client.openConnection(address);
	}
	
	/**
	 * 
	 * @param conn the newly established connection
	 */
	public void onNewConnection(Connection conn){
		
	};
	
	public void closeConnection(Connection conn){
		Logger.debug("TTTcpService", "关闭连接 connid:" + conn.getId() + " isServer:" + conn.isServer()
        		+ " server:" + server + " client:" + client);
        // A connection is closed by the manager that owns it, server or client; if that manager
        // was never created, nothing happens.
        if (conn.isServer()) {
            if(server != null)
            	server.closeConnection(conn);
        }
        else {
        	 if(client != null)
             	client.closeConnection(conn);
        }
	}
	
	protected Transport createServerCodec() {
		return new NioTcpServer();
	}
	
	protected Transport createClientCodec() {
		return new TcpClient();
	}

	public void startServer() {
		synchronized (lock) {
			Logger.debug("TTTcpService", "start server");
			if (serverRunning)
			{
				Logger.debug("TTTcpService", "server already started");
				throw new IllegalStateException("server already started");
			}
			
			server = new ConnectionManager(createServerCodec()) {
				@Override
				public void onMessageReceived(Connection conn, Message message) {
					dispatchMessage(conn, message);
				}
				
				@Override
				public void onServeableStateChanged(boolean isListening) {
					Logger.debug("TTTcpService", "mTcpServer started:" + isListening);
					// serverRunning follows the listening state reported by the manager, so it
					// becomes true only once listening has actually started.
					serverRunning = isListening;
					onRunningChanged(isListening);
				};
				
				@Override
				public void onConnectionOpened(Connection conn) {
					Logger.debug("TTTcpService", "server onNewConnection");
					TcpService.this.onNewConnection(conn);
				};
				
				@Override
				public void onConnectionClosed(Connection connection) {
					TcpService.this.onDisconnected(connection);
				};
			};
			server.startServeable(endpoint);
		}
	}
	
	
	public void stopServer() {
		Logger.debug("TTTcpService", "stopServer");
		synchronized (lock) {
			// The server manager is stopped but kept. serverRunning is cleared even when no server
			// was ever started.
			if(server != null) {
				server.stopServeable();
			}
			serverRunning = false;
		}
	}
	
	public boolean isServerRunning() {
		return serverRunning;
	}
	
	public Address getServerEndpoint() {
		// Valid only after startServer has run at least once, since server is null until then.
		return server.getLocalEndPoint();
	}
	
	public int getConnectionCount() {
		return server == null ? 0 : server.getConnectionCount();
	}
	
	/**
	 * Closes all outgoing connections but keeps the client manager for later connectTo calls.
	 */
	public void stopClient() {
		if (client != null)
			client.closeAll();
	}
}
