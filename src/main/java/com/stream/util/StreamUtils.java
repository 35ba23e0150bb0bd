/*
 * Stream helpers: closing without throwing, draining an input to its end, and a chunked copy that
 * a progress callback can stop early. copy measures bytes copied against a total taken from
 * available().
 */
package com.stream.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
            try
            {
                closeable.close();
            }
            catch (Exception e) { }
    }

    // Reads the stream to its end, discarding the data, then closes it.
    public static void consume(InputStream inputstream)
    {
        byte buffer[] = new byte[32768];
        do
        {
            int i;
            try
            {
                i = inputstream.read(buffer, 0, buffer.length);
            }
            catch (IOException e)
            {
                // An IOException ends reading silently; the stream is still closed below.
                break;
            }
            catch (Throwable throwable)
            {
                closeQuietly(inputstream);
                // Other throwables are rethrown after closing, so the stream is closed on every
                // exit.
                throw throwable;
            }
            if (i == -1)
                break;
        } while (true);
        closeQuietly(inputstream);
    }

    // True when the callback asks to stop while less than 75% has been copied.
    private static boolean stopsEarly(ProgressCallback progresscallback, int i, int j)
    {
        // j is the total: with j = 1000, a stop request at 700 bytes (70%) ends the copy, while
        // one at 800 (80%) is ignored. copy never passes a j of zero because it substitutes a
        // default.
        return progresscallback != null && progresscallback.isDone(i, j) && i * 100 / j < 75;
    }

    public static boolean copy(InputStream inputstream, OutputStream outputstream, ProgressCallback progresscallback, int i)
        throws IOException
    {
        int j = inputstream.available();
        // Fall back to a default total size when the stream can't report one.
        if (j <= 0)
            j = 0x7d000;
        // i is the chunk size; each read fills at most i bytes.
        byte buffer[] = new byte[i];
        if (!stopsEarly(progresscallback, 0, j))
        {
            int l = 0;
            do
            {
                int k = inputstream.read(buffer, 0, i);
                if (k == -1)
                {
                    outputstream.flush();
                    // true means the whole input was copied; false means the callback stopped it
                    // early, leaving the output unflushed.
                    return true;
                }
                outputstream.write(buffer, 0, k);
                l += k;
            } while (!stopsEarly(progresscallback, l, j));
        }
        return false;
    }
}
