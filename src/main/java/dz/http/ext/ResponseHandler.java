package dz.http.ext;

import b.b.a.b_2;
import com.c.a.a.n;

import org.apache.http.Header;

/**
 * Success and failure both become an HttpResult. The Throwable is not passed on, so callers go by
 * status code.
 */
public final class ResponseHandler
  extends n
{
  final b_2 callback;
  
  ResponseHandler(b_2 callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void a(int statusCode, Header[] headers, String body)
  {
    this.callback.a(new HttpResult(statusCode, body, headers));
  }
  
  @Override
  public void a(int statusCode, Header[] headers, String body, Throwable error)
  {
    this.callback.a(new HttpResult(statusCode, body, headers));
  }
}
