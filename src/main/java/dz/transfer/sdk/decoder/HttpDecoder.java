/*
 * Routes HTTP transfer events to overridable hooks and parses a few request headers. onMessage
 * sends request data, response chunks and failures to onDataMessage, onAckMessage and
 * onTaskFailed, which are empty by default, and ignores other messages. The static helpers look up
 * the msg_id, guid and type headers by case-insensitive name. setLocalhost has no effect here.
 */
package dz.transfer.sdk.decoder;

import dz.transfer.connection.Connection;
import dz.transfer.core.message.FailedMessage;
import dz.transfer.core.message.HttpRequestInfo;
import dz.transfer.core.message.Message;
import dz.transfer.core.message.ResponseChunk;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.util.Logger;

import java.util.Map;

public class HttpDecoder implements DecodeListener
{

	/**
	 * 收到文件包，默认不处理
	 */
	public void onDataMessage(Connection session, HttpRequestInfo req)
	{
		
	}
	/**
	 * 收到ack包，默认不处理
	 */
	public void onAckMessage(Connection session, ResponseChunk resp)
	{
		
	}
	
	/**
	 * 传送文件失败错误
	 */
	public void onTaskFailed(Connection conn, TransferTask task, boolean isFetch)
	{
		
	}
	
	@Override
	public void onMessage(Connection session, Message msg)
	{
		if( msg instanceof HttpRequestInfo )  //收到了文件包
		{
			onDataMessage(session, (HttpRequestInfo)msg);
		}
		else if( msg instanceof ResponseChunk ) //收到了ack包
		{
			onAckMessage(session, (ResponseChunk)msg);
		}
		else if( msg instanceof FailedMessage ) //收到了失败包
		{
			FailedMessage failed = (FailedMessage)msg;
			Logger.debug("TTHttpDecoder", "onTranFailed task:" + failed.data);
			// The failure's data is cast to TransferTask, and its failed flag is passed as
			// isFetch.
			onTaskFailed(session, (TransferTask)failed.data, failed.failed);
		}
		
	}
	public static int parseMsgId(Map<String, String> headers)
	{
		Logger.debug("TTHttpDecoder", "getMsgId:" + headers);
	
		// Returns -1 when headers are null or empty, have no msg_id key, or hold a value that is
		// not an integer. The loop does not stop at a match, so when keys differ only in case the
		// last one that parses wins in iteration order; for example, "msg_id"="5" followed by
		// "MSG_ID"="x" returns 5.
		int idx = -1;
		if(headers != null && headers.size() != 0) 
		{
			for(Map.Entry<String,String> entry : headers.entrySet()) 
			{
				if(entry.getKey().compareToIgnoreCase("msg_id") == 0 ) 
				{
					try
					{
						idx = Integer.parseInt(entry.getValue());
						Logger.debug("TTHttpDecoder", "Have taskId: " + idx);
					}
					catch(Exception e)
					{
						Logger.error("TTHttpDecoder", "parse taskID exp:" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			Logger.debug("TTHttpDecoder", "params is empty");
		}
	
		return idx;
	}
	public static HttpHeaders parseGuid(Map<String, String> headers)
	{
		Logger.debug("TTHttpDecoder", "checkHeader:" + headers);
	
		// Returns null only for a null or empty map; otherwise it returns an HttpHeaders whose
		// guid stays null if no guid key exists, and the last case-insensitive match wins.
		HttpHeaders req = null;
		if(headers != null && headers.size() != 0) 
		{
			req = new HttpHeaders();
	
			for(Map.Entry<String,String> entry : headers.entrySet()) {
				String key = entry.getKey();
				if(key.compareToIgnoreCase("guid") == 0 ) {
					req.guid = entry.getValue();
					Logger.debug("TTHttpDecoder", "guid: " + req.guid);
				}
			}
		}
	
		if(req == null) {
			Logger.debug("TTHttpDecoder", "header is empty");
		}
	
		return req;
	}
	public static String parseType(Map<String, String> headers)
	{
		Logger.debug("TTHttpDecoder", "getMsgId:" + headers);
		// Unlike parseMsgId, this stops at the first key that matches type in any case; it returns
		// null when there is none.
		String type = null;
		if(headers != null && headers.size() != 0) 
		{
			for(Map.Entry<String,String> entry : headers.entrySet()) 
			{
				if(entry.getKey().compareToIgnoreCase("type") == 0 ) 
				{
					type = entry.getValue();
					break;
				}
			}
		}
		else
		{
			Logger.debug("TTHttpDecoder", "params is empty");
		}
	
		return type;
	}
	@Override
	public void setLocalhost(String localhost)
	{
		
	}
}
