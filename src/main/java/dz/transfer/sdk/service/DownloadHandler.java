/*
 * Writes an HTTP download into "<filePath>.tmp" chunk by chunk and renames it to filePath once the
 * received bytes equal the chunk's total length. It also hands incoming request headers to
 * HttpService and handles failed tasks. The output stream is opened on the first chunk and kept on
 * the TransferTask, so later chunks reuse it. Every status change is reported through
 * service.recvManager. On a write error or a failed task, the stream is closed, the task is marked
 * failed, and the temp file is deleted only when service.deleteOnFailure is set.
 */
package dz.transfer.sdk.service;

import dz.transfer.connection.Connection;
import dz.transfer.core.message.HttpRequestInfo;
import dz.transfer.core.message.ResponseChunk;
import dz.transfer.sdk.decoder.HttpDecoder;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.util.FileUtil;
import dz.transfer.util.Logger;
import dz.transfer.util.StringUtil;
import com.stream.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadHandler extends HttpDecoder
{
    final HttpService service;

    DownloadHandler(final HttpService httpService)
    {
    	super();
        service = httpService;
       
    }
    
    /**
     * Returns at once for a null task or a blank filePath. The delete runs on its own thread, so
     * this method returns without waiting for the file system.
     */
    private void deleteTempFile(final TransferTask task)
	{
		if ((task == null) || StringUtil.isBlank(task.filePath))
		{
			return;
		}
		
		if(service.deleteOnFailure){
			final String tmpPath = task.filePath + ".tmp";
			Logger.debug("TTHttpService", "delete file:" + tmpPath);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
	
					FileUtil.deleteFile(tmpPath);
				}
			}).start();
		}
	}

    /* (non-Javadoc)
     * @see dz.transfer.sdk.decoder.HttpDecoder#onAckMessage(dz.transfer.core.Connection, dz.transfer.core.message.ResponseChunk)
     */
    @Override
    public void onAckMessage(Connection conn, ResponseChunk chunk) {
    	// The chunk's payload must be the TransferTask this download belongs to; otherwise the
    	// cast throws ClassCastException.
    	final TransferTask task = (TransferTask)chunk.getPayload();
    	// A null stream marks the first chunk of this task, so the temp file is opened below.
    	BufferedOutputStream output = task.outputStream;
    	// open the temp file
    	if (output == null)
    	{
    		try
    		{
    			final String tmpPath = task.filePath + ".tmp";
    			File exist = new File(tmpPath);
    			if (!exist.exists())
    			{
    				exist.getParentFile().mkdirs();
    			}
                // The message records the final path, not the ".tmp" path, because the file is
                // renamed there on completion.
                task.message.setResourcePaths(new String[]{task.filePath});
    			// FileOutputStream truncates an existing temp file, so writing always starts from
    			// an empty file.
    			output = new BufferedOutputStream(new FileOutputStream(tmpPath));
    			task.outputStream  = output;
    		}
    		catch (FileNotFoundException e)
    		{
    			e.printStackTrace();
    			task.status = TaskStatus.FAILED;
    			Logger.error("TTHttpService", "无法创建写入文件流，关闭连接 savePath:" + task.filePath);
    			
    			// When the temp file cannot be opened, the connection is closed and the failure
    			// reported, and the chunk is dropped.
    			service.closeConnection(conn);
    			service.recvManager.notifyTaskChanged(task);
    			return;
    		}
    		
    	}
    	
    	try
    	{
    		// Progress is read before and after the byte count and total are updated, so a
    		// listener is notified only when getProgress() changes, not on every chunk.
    		int oldTransferred = task.getProgress();
    		long newTransferredBytes = task.transferredBytes+chunk.getLength();
    		task.transferredBytes = newTransferredBytes;
    		// The chunk's total length is the file's size.
    		task.totalBytes = chunk.getTotalLength();
    		boolean notify = (oldTransferred != task.getProgress());
    		output.write(chunk.getData(), chunk.getOffset(), chunk.getLength());
    		task.status = TaskStatus.RUNNING;
    		
    		if(notify) {
    			service.recvManager.notifyTaskChanged(task);
    			task.isActive = false;
    		}
    		// Completion requires an exact match with the total length. For example, with a total
    		// of 1000 bytes, chunks of 600 and then 400 reach 1000 and finish the file.
    		if(newTransferredBytes == chunk.getTotalLength()) {
    			Logger.debug("TTHttpService", "HTTP 客户端传输完成，接收字节:" + newTransferredBytes);
    			task.status = TaskStatus.SUCESS;
    			// The stream is flushed and closed before the rename, so the final file holds
    			// every byte written.
    			task.outputStream.flush();
    			task.outputStream.close();
    			FileUtil.rename(task.filePath + ".tmp", task.filePath);
    			service.recvManager.notifyTaskChanged(task);
    		}
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    		if(task.isActive) {
    			task.status = TaskStatus.RUNNING;
	        	service.recvManager.notifyTaskChanged(task);
    			task.isActive = false;
    		}
    		Logger.error("TTHttpService", "无法写入文件流，关闭连接");
    		// Cleanup order: close the stream, close the connection, then report FAILED and remove
    		// the temp file.
    		StreamUtils.closeQuietly(task.outputStream);
    		service.closeConnection(conn);
    		task.status = TaskStatus.FAILED;
			service.recvManager.notifyTaskChanged(task);
			deleteTempFile(task);
    	}
    }
    
    /* (non-Javadoc)
     * @see dz.transfer.sdk.decoder.HttpDecoder#onDataMessage(dz.transfer.core.Connection, dz.transfer.core.message.HttpRequestInfo)
     */
    @Override
    public void onDataMessage(Connection conn, HttpRequestInfo message) {
    	// Request headers from a peer arrive here when this side serves files; they are answered
    	// by handleHttpRequest.
    	Logger.debug("TTHttpService", "HTTP服务器接收到新的HTTP请求头");
    	service.handleHttpRequest(conn, message);
    }
    
    /* (non-Javadoc)
     * @see dz.transfer.sdk.decoder.HttpDecoder#onTaskFailed(dz.transfer.core.Connection, dz.transfer.sdk.model.TransferTask, boolean)
     */
    @Override
    public void onTaskFailed(Connection conn, TransferTask task, boolean cancel) {
    	// The cancel flag chooses between a server-side cancel and a plain failure; both close the
    	// stream and remove the temp file.
    	task.status = cancel ? TaskStatus.CANCELD_BY_SERVER: TaskStatus.FAILED;
    	Logger.error("TTHttpService", "传输失败 task:" + task);
    	StreamUtils.closeQuietly(task.outputStream);
    	service.recvManager.notifyTaskChanged(task);
    	deleteTempFile(task);
    }
}
