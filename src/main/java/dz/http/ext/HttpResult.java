package dz.http.ext;

import org.apache.http.Header;

/**
 * A finished request: its status (0 when the connection failed), body (null then) and headers.
 */
public final class HttpResult
{
  /**
   * Status 0 means no HTTP response arrived, so check it before reading the body.
   */
  private final int status;
  private final String body;
  private final Header[] headers;

  public HttpResult(int status, String body, Header[] headers)
  {
    this.status = status;
    this.body = body;
    this.headers = headers;
  }

  public int getStatus()
  {
    return status;
  }

  public String getBody()
  {
    return body;
  }

  public Header[] getHeaders()
  {
    return headers;
  }
}
