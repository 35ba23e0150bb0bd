/*
 * Forwards tagged messages to android.util.Log at verbose, debug, info, warn or error level; d and
 * debug share the debug level, and w and warn share the warn level.
 */
package dz.transfer.util;

import android.util.Log;

/**
 * The SDK's log, tag first, written to android.util.Log.
 */
public final class Logger
{
  public static void verbose(String tag, String msg)
  {
    // String.valueOf turns a null message into the text null before it reaches Log.
    Log.v(tag, String.valueOf(msg));
  }

  public static void d(String tag, String msg)
  {
    Log.d(tag, String.valueOf(msg));
  }

  public static void debug(String tag, String msg)
  {
    Log.d(tag, String.valueOf(msg));
  }

  public static void info(String tag, String msg)
  {
    Log.i(tag, String.valueOf(msg));
  }

  public static void w(String tag, String msg)
  {
    Log.w(tag, String.valueOf(msg));
  }

  public static void warn(String tag, String msg)
  {
    Log.w(tag, String.valueOf(msg));
  }

  public static void error(String tag, String msg)
  {
    Log.e(tag, String.valueOf(msg));
  }
}
