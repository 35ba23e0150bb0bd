/*
 * Static helpers that send a message to the shared Logger under a tag and return the message
 * unchanged, so a call can sit inside an expression.
 */
package dz.http.ext;

import kotlin.jvm.internal.Intrinsics;
import com.pelleria.share.log.Logger;

public final class LogExtensions
{
  public static final String logDebug(String message, String tag)
  {
    Intrinsics.checkParameterIsNotNull(message, "$receiver");
    Intrinsics.checkParameterIsNotNull(tag, "tag");
    Logger.logDebug(tag, message);
    return message;
  }
  
  public static final String logInfo(String message, String tag)
  {
    Intrinsics.checkParameterIsNotNull(message, "$receiver");
    Intrinsics.checkParameterIsNotNull(tag, "tag");
    Logger.logInfo(tag, message);
    return message;
  }
  
  public static final String logWarning(String message, String tag)
  {
    Intrinsics.checkParameterIsNotNull(message, "$receiver");
    Intrinsics.checkParameterIsNotNull(tag, "tag");
    // Warnings go out through Logger.logError, at the logger's error level.
    Logger.logError(tag, message);
    return message;
  }
}
