/*
 * Runs file transfer over HTTP on top of TcpService. As a server, it answers a request carrying
 * msg_id and a guid header with the matching send task's files joined into one body; a type=avatar
 * request gets the avatar file instead. As a client, downloadFile connects to
 * "<baseUrl>/?msg_id=<id>" with the local guid, and DownloadHandler stores the reply. Send tasks
 * live in sendManager, which startServer creates and stopServer drops; addSendTask and
 * handleHttpRequest use it without a null check, so they expect the server to have been started.
 * Receive tasks live in recvManager, created on the first addRecvTask. Status changes from both
 * managers reach the caller's callbacks through SendTaskForwarder and RecvTaskForwarder.
 */
package dz.transfer.sdk.service;

import dz.transfer.connection.Connection;
import dz.transfer.connection.MultiInputStream;
import dz.transfer.core.message.FutureListener;
import dz.transfer.core.message.HttpHeaders;
import dz.transfer.core.message.HttpRequestInfo;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.HttpReply;
import dz.transfer.core.net.Address;
import dz.transfer.core.net.HttpAddress;
import dz.transfer.core.net.HttpServer;
import dz.transfer.core.net.HttpTransport;
import dz.transfer.core.net.Transport;
import transfer.sdk.IdGenerator;
import dz.transfer.sdk.decoder.HttpDecoder;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.task.ClientTaskManager;
import dz.transfer.sdk.task.ClientTaskManagerApi;
import dz.transfer.sdk.task.ServerTaskManager;
import dz.transfer.sdk.task.ServerTaskManagerApi;
import dz.transfer.sdk.task.TaskStatusListener;
import dz.transfer.util.Logger;
import com.stream.util.StreamUtils;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HttpService extends TcpService
{
	private String avatarPath;
    /**
     * Set on every future returned for a file response, so send progress, success and failure
     * update the send task.
     */
    FutureListener responseListener;
    private IdGenerator idGenerator;
    ServerTaskManagerApi sendManager;
    ClientTaskManagerApi recvManager;
    TaskStatusListener sendCallback;
    TaskStatusListener recvCallback;
    /**
     * Set to true in the constructor; DownloadHandler reads it to decide whether a failed
     * download's temp file is deleted.
     */
    boolean deleteOnFailure;
    /**
     * Kept here so that a recvManager created later still gets the setting.
     */
    private boolean autoRecvBigFile;
    
    public HttpService(IdGenerator idGenerator, TaskStatusListener sendCb,
    		TaskStatusListener recvCb)
	{
    	responseListener = new ResponseListener(this);
    	deleteOnFailure = true;
		this.idGenerator = idGenerator;
		this.sendCallback = sendCb;
		this.recvCallback = recvCb;
		// Every message received by either connection manager goes to this DownloadHandler through
		// dispatchMessage.
		this.setParser(new DownloadHandler(this));
	}
    
    /**
     * Returns the send future, or null when a file cannot be opened. On null, handleHttpRequest
     * marks the task failed.
     */
    private MessageFuture sendFileResponse(Connection conn, HttpRequestInfo req, TransferTask task)
    {
        /**
         * 服务器发送响应，将文件输入流发给对方
         */
    	Logger.debug("TTHttpService", "sendHttpResponse conn:" + conn + " req:" + req);
        HttpReply httpResponse = new HttpReply(Status.OK, "find task:"
                + task.taskId + " server path:" + task.filePaths);
        InputStream[] in=new InputStream[task.filePaths.length];

        try
        {
        	long startTime = System.currentTimeMillis();
        	Logger.debug("TTHttpService", "开始创建拼接流");

        	// Opens every path in order and joins them into one response body; if any file is
        	// missing, the whole response becomes an error and the files opened are closed.
        	for(int i=0;i<task.filePaths.length;i++){
        		in[i]=new FileInputStream(task.filePaths[i]);
        	}
            
        	// The streams are read one after another as a single response body, in the order of
        	// task.filePaths.
        	MultiInputStream concatInput=new MultiInputStream(in);
        	
        	Logger.debug("TTHttpService", "拼接流创建完成，耗时:" + (System.currentTimeMillis() - startTime));
            httpResponse.getResponse().setData(concatInput);
            // The task is stored as the reply's model, so ResponseListener can find it from the
            // message in each callback.
            httpResponse.setModel(task);
            MessageFuture result = conn.send(httpResponse);
            result.setResponse(conn);
            // The task remembers the connection that is sending it.
            task.sender=conn;
            //塞进task的sender属性
            return result;
        }
        catch (FileNotFoundException e)
        {
            // Closes any streams opened before the failing path.
            for (InputStream opened : in)
                StreamUtils.closeQuietly(opened);
            e.printStackTrace();
            Logger.error("TTHttpService", "FileNotFoundException:" + e.getMessage() + " path:"
                    + task.filePaths);
            // The peer gets an INTERNAL_ERROR reply. A failure to send it is only logged, and the
            // method still returns null.
            HttpReply notFoundResponse = new HttpReply(Status.INTERNAL_ERROR,
                    "cant find resource in server, path:" + task.filePaths);

            try
            {
                conn.send(notFoundResponse);
            }
            catch (Exception e1)
            {
                Logger.error("TTHttpService", "send rsp error:" + e1.getMessage());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Logger.error("TTHttpService", "FileNotFoundException:" + e.getMessage() + " path:"
                    + task.filePaths);
            HttpReply notFoundResponse = new HttpReply(Status.INTERNAL_ERROR,
                    "cant find resource in server, path:" + task.filePaths);

            try
            {
                conn.send(notFoundResponse);
            }
            catch (Exception e1)
            {
                Logger.error("TTHttpService", "send rsp error:" + e1.getMessage());
            }
        }

        return null;
    }
    
    /**
     * Returns null when avatarPath is null or the file does not exist. Otherwise the URL points at
     * this endpoint with type=avatar and the current time in milliseconds as timespan, so each
     * call yields a different URL.
     */
    public static String makeAvatarUrl(Address endpoint, String avatarPath)
	{
    	Logger.debug("TTHttpService", "makeAvatarUrl:" + avatarPath);
		String url = null;

		if (avatarPath != null)
		{
			File file = new File(avatarPath);

			if (file.exists())
			{
				url = "http://" + endpoint.getHost() + ":" + endpoint.getPort() +
					"/?type=avatar" + "&timespan=" + System.currentTimeMillis();
				Logger.debug("TTHttpService", avatarPath + " is exist, make url:" + url);
			}
		}

		return url;
	}
    
    /**
     * True only when the request's type parameter is exactly "avatar".
     */
    private boolean checkRequestAvatar(HttpRequestInfo info)
    {
    	String type = HttpDecoder.parseType(info.params);
    	boolean can = "avatar".equals(type);
    	Logger.debug("TTHttpService", "checkRequestAvatar:" + can);
    	return can;
    }
    
	/**
	 * Replies 404 when no avatar path is set, when the file is missing, or when opening it fails
	 * after the exists check. Returns true when conn.send returned a non-null future, whatever the
	 * status sent.
	 */
	private boolean sendAvatar(Connection conn)
	{
		Logger.debug("TTHttpService", "sendAvatar");
		boolean result = false;
		HttpReply response;

		if (avatarPath != null && new File(avatarPath).exists()) {
			Logger.debug("TTHttpService", "find avatar");
			response = new HttpReply(Status.OK, "");

			try {
				response.getResponse().setData(new FileInputStream(avatarPath));
			} catch (FileNotFoundException e) {
				Logger.error("TTHttpService", "file not found:" + e.getMessage());
				response = new HttpReply(Status.NOT_FOUND, "avatar not found");
				e.printStackTrace();
			}

			result = (conn.send(response) != null);
		} else {
			Logger.error("TTHttpService", "avatar not exists, path:" + avatarPath);
			response = new HttpReply(Status.NOT_FOUND, "avatar not found");
			result = (conn.send(response) != null);
		}

		Logger.debug("TTHttpService", "send http rsp sucess:" + result);
		return result;
	}
    
    @Override
    public void onDisconnected(Connection connection)
    {
    	Logger.debug("TTHttpService", "连接断开:" + connection + " 是否服务端:" + connection.isServer());
    }
    
    /**
     * The receive manager is created on first use and given the id generator and a forwarder to
     * recvCallback.
     */
    public void addRecvTask(Connection conn,Message message,TTDevice remote,long size, String baseUrl, String localGuid, String path){
    	Logger.debug("TTHttpService", "addNewRecvTask");
    	if(recvManager==null)
    	{
    		recvManager=createRecvManager();
    		recvManager.setIdGenerator(idGenerator);
    		recvManager.setStatusListener(new RecvTaskForwarder(this));
    	}
    	
    	// Applied on every add, so setAutoRecvBigFile takes effect on tasks added later.
    	recvManager.setAutoRecvBigFile(autoRecvBigFile);
    	recvManager.addTask(conn,message, path, size, localGuid, baseUrl, remote);
    }
  
    public void addSendTask(Connection conn, Message message,TTDevice remote, String[] localPaths)
    {
    	Logger.debug("TTHttpService", "添加新的发送任务 remote:" + remote + " msgId:"
                + message.getId() + " path:" +localPaths);
    	sendManager.addTask(conn, message, localPaths, remote);
    }
    
    /**
     * The URL is baseUrl followed by "/?msg_id=" and the remote message id. The local guid travels
     * as a "guid" header, which the serving side checks in handleHttpRequest.
     */
    public void downloadFile(TransferTask task)
    {
    	String baseUrl = task.baseUrl;
    	String queryUrl = baseUrl + "/?msg_id=" + task.remoteMsgId;
        HttpHeaders headers = new HttpHeaders();
        headers.putHeader("guid", task.localGuid);
        headers.setBody(task);
        HttpAddress address = new HttpAddress(queryUrl, headers);

        Logger.debug("TTHttpService", "downloadFile url:" + queryUrl + " guid:" + task.localGuid);
        Connection conn = connectTo(address);
        // sender is set only when connectTo returned a connection; otherwise it keeps its old
        // value.
        if(conn!=null)
        task.sender=conn;
    }
    
    public void removeClientTasks(String guid)
    {
    	Logger.debug("TTHttpService", "removeClientTasks remoteGuid:" + guid);
        // Does nothing for a null guid or before any receive task was added.
        if (guid != null && recvManager != null)
        {
        	recvManager.removeTask(guid);
        }
    }
    
	/**
	 * Checks in order. An avatar request is answered without a guid. After that, a missing guid or
	 * a negative msg_id gets an INTERNAL_ERROR reply, and an unknown (msgId, guid) pair gets
	 * NOT_FOUND. Returns true only when a file response was sent and its future got
	 * responseListener.
	 */
	public boolean handleHttpRequest(Connection conn, HttpRequestInfo req)
	{
		boolean success = false;
		
		if (checkRequestAvatar(req))
		{
			return sendAvatar(conn);
		}
		
		dz.transfer.sdk.decoder.HttpHeaders headers = HttpDecoder.parseGuid(req.headers);
		if(headers.guid==null){
			conn.send(new HttpReply(Status.INTERNAL_ERROR,
			"GUID invalid"));
			return false;
		}
		int msgId = HttpDecoder.parseMsgId(req.params);
		
        if (msgId < 0)
        {
        	conn.send(new HttpReply(Status.INTERNAL_ERROR,
        			"resId invalid"));
        	return false;
        }
		
        Logger.debug("TTHttpService", "对方请求下载资源，消息ID：" + msgId + " guid:" + headers.guid);

        // Tasks are matched by both message id and requester guid, so a peer with another guid
        // cannot fetch this task's files.
        TransferTask task = sendManager.findTask(msgId, headers.guid);
        if (task == null)
        {
            Logger.error("TTHttpService", "sendHttpResponse task not on server, resId:"
                    + msgId);
            conn.send(new HttpReply(Status.NOT_FOUND,
					"cant find match task on server, request resId:" + msgId));
        }
        else
        {
        	Logger.info("TTHttpService", "找到任务:" + task);
        	MessageFuture future = sendFileResponse(conn, req, task);
        	if(future != null) {
	        	success = true;
	        	future.setListener(responseListener);
        	}
        	else {
        		// When the response could not even be started, the task is marked failed at once,
        		// since no future will report on it.
        		task.status = TaskStatus.FAILED;
    			sendManager.notifyTaskChanged(task);
        	}
        }
		return success;
	}
	
	/**
	 * Clears send tasks but keeps the manager, unlike stopServer, which also discards it.
	 */
	public void stopSending()
	{
		if (sendManager != null)
		{
			sendManager.removeAll();
		}
	}
	
	public void setAvatarPath(String path){
		this.avatarPath=path;
	}
	
	public void setAutoRecvBigFile(boolean enabled) {
		this.autoRecvBigFile = enabled;
		// Passes the value on at once when the receive manager already exists; otherwise
		// addRecvTask applies it later.
		if(recvManager != null) {
			recvManager.setAutoRecvBigFile(enabled);
		}
	}
	
	public void stopReceiving()
	{
		if (recvManager != null)
		{
			recvManager.removeAll();
		}
	}
	
    @Override
    protected Transport createServerCodec() {
		return new HttpServer();
	}
    
    @Override
    protected Transport createClientCodec() {
    	return new HttpTransport();
    }
    
    @Override
	public void startServer()
	{
		// The parent throws IllegalStateException when the server is already running, so the send
		// manager is not replaced in that case. Each successful start creates a new send manager,
		// and tasks from an earlier one are not carried over.
		super.startServer();
		sendManager = createSendManager();
        sendManager.setIdGenerator(this.idGenerator);
        sendManager.setStatusListener(new SendTaskForwarder(this));
	}
    
    @Override
    public void stopServer()
	{
		Logger.debug("TTHttpService", "stopServer");
		super.stopServer();
		
		if (sendManager != null)
		{
			// Tasks are removed before the manager is dropped, so none stay in a manager no longer
			// reachable.
			sendManager.removeAll();
			sendManager = null;
		}
	}
    
    
    /**
     * Can be overridden to supply another send manager; startServer calls it on each start.
     */
    public ServerTaskManagerApi createSendManager() {
    	return new ServerTaskManager();
	}
    
    /**
     * Can be overridden to supply another receive manager; addRecvTask calls it once, on first
     * use.
     */
    public ClientTaskManagerApi createRecvManager() {
    	return new ClientTaskManager();
	}
}
