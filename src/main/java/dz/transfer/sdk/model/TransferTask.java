/*
 * Holds the state of one file transfer, sending or receiving, as public fields that the task
 * managers and their listeners read and write directly. status starts as PENDING, and getProgress
 * turns the byte counters into a percentage.
 */
package dz.transfer.sdk.model;

import dz.transfer.connection.Connection;

import java.io.BufferedOutputStream;

public class TransferTask implements Cloneable
{
  public TaskStatus status = TaskStatus.PENDING;;
  public int taskId = 0;
  public int localMsgId = 0;
  public int remoteMsgId = 0;

  public long transferredBytes = 0;
  public long totalBytes = 0;

  public boolean isActive = true;

  public BufferedOutputStream outputStream;
  
  public boolean isSender;
  public String[] filePaths;
  public String filePath;
  public String baseUrl;
  public TTDevice remoteDevice;
  public String localGuid;
  public boolean isBigFile;
  public Connection sender;
  public Connection receiver;
  public Message message;
  
  

  /**
   * Returns a truncated integer percentage: 512 of 2048 bytes gives 25, and 1 of 3 gives 33. A
   * totalBytes of 0 gives 0 rather than dividing by zero.
   */
  public int getProgress()
  {
    return this.totalBytes == 0 ? 0 : (int) (transferredBytes * 100 / totalBytes);
  }

  public TransferTask copy() throws CloneNotSupportedException
  {
    return (TransferTask) this.clone();
  }

  /**
   * Makes a shallow copy: the copy shares message, both connections, remoteDevice and outputStream
   * with the original.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  @Override
  public String toString()
  {
    return "[taskId:" + taskId 
        + " status:" + status 
        + " localMsgId:" + localMsgId
        + " remoteMsgId:" + remoteMsgId
        + " progress:" + getProgress()
        + " cur:" + transferredBytes
        + " total:" + totalBytes
        + " isSender:" + isSender +"]";
  }

}
