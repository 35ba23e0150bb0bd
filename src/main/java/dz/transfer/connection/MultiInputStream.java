/*
 * Reads an array of streams one after another as one InputStream. A read that hits the end of the
 * current stream closes it and moves to the next, so -1 comes back only from the last stream.
 * available reports a sum taken at construction. close closes every stream, and reset rewinds to
 * the first stream and resets each one.
 */
package dz.transfer.connection;

import dz.transfer.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class MultiInputStream
  extends InputStream
{
  private int currentIndex;
  private InputStream[] streams;
  /**
   * Holds the bytes available when calculateAvailable ran; reads do not lower it.
   */
  private int totalAvailable = 0;
  
  public MultiInputStream(InputStream[] streams)
    throws IOException
  {
    // Null or empty arrays are rejected, so streams[0] always exists for the first read.
    if ((streams == null) || (streams.length == 0)) {
      throw new IllegalArgumentException();
    }
    this.streams = streams;
    calculateAvailable();
  }
  
  private void closeStream(int index)
  {
    Logger.debug("MulitInputStream", "close index:" + index);
    try
    {
      // A failing close is logged and swallowed, so the switch to the next stream still happens.
      this.streams[index].close();
    }
    catch (Exception exception)
    {
      Logger.error("MulitInputStream", "close exp:" + exception.getMessage());
      exception.printStackTrace();
    }
  }
  
  public void calculateAvailable()
    throws IOException
  {
    int i = 0;
    while (i < this.streams.length)
    {
      // Each call adds to the running total instead of replacing it, so a second call counts every
      // stream again.
      this.totalAvailable += this.streams[i].available();
      i += 1;
    }
    Logger.debug("MulitInputStream", "calc:" + this.totalAvailable);
  }
  
  @Override
  public int available()
  {
    return this.totalAvailable;
  }
  
  @Override
  public void close()
  {
    Logger.debug("MulitInputStream", "close");
    int i = 0;
    while (i < this.streams.length)
    {
      try
      {
        this.streams[i].close();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      i += 1;
    }
  }
  
  @Override
  public int read()
    throws IOException
  {
    int result = this.streams[this.currentIndex].read();
    if (result == -1)
    {
      Logger.debug("MulitInputStream", "read -1, check next");
      // move on to the next stream when the current one is exhausted
      if (this.currentIndex < this.streams.length - 1)
      {
        // Example with three streams: when stream 0 returns -1 it is closed, the index becomes 1
        // and the read repeats there; once at index 2, a -1 is returned to the caller.
        closeStream(this.currentIndex);
        this.currentIndex += 1;
        Logger.debug("MulitInputStream", "read next :" + this.currentIndex);
        result = read();
      }
    }
    return result;
  }
  
  @Override
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    int result = this.streams[this.currentIndex].read(buffer, offset, length);
    if (result == -1)
    {
      Logger.debug("MulitInputStream", "read -1, check next");
      if (this.currentIndex < this.streams.length - 1)
      {
        closeStream(this.currentIndex);
        this.currentIndex += 1;
        Logger.debug("MulitInputStream", "read next :" + this.currentIndex);
        // The recursive call steps past streams that are already empty, as read() does.
        result = read(buffer, offset, length);
      }
    }
    return result;
  }
  
  @Override
  public synchronized void reset()
  {
    Logger.debug("MulitInputStream", "reset");
    this.currentIndex = 0;
    int i = 0;
    while (i < this.streams.length)
    {
      try
      {
        // A stream whose reset throws is skipped, so the others are still rewound.
        this.streams[i].reset();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      i += 1;
    }
  }
}
