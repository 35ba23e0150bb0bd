/*
 * Adapts the async HTTP client's text handler to one callback. Success and failure both deliver an
 * HttpResult built from status code, body and headers, and the failure's Throwable is not passed
 * on.
 */
package dz.http.ext;

import com.loopj.android.http.TextHttpResponseHandler;
import kotlin.jvm.functions.Function1;

import org.apache.http.Header;

public final class ResponseHandler
  extends TextHttpResponseHandler
{
  final Function1 callback;
  
  ResponseHandler(Function1 callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void onSuccess(int statusCode, Header[] headers, String body)
  {
    this.callback.invoke(new HttpResult(statusCode, body, headers));
  }
  
  @Override
  public void onFailure(int statusCode, Header[] headers, String body, Throwable error)
  {
    this.callback.invoke(new HttpResult(statusCode, body, headers));
  }
}
