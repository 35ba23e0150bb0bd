/*
 * Plain holder for an HTTP request's method, url and its header, parameter and extra maps.
 */
package dz.transfer.core.message;

import java.util.Map;

public class HttpRequestInfo extends Message {
	public String method;
	public String url;
	public Map headers;
	public Map params;
	public Map extras;
}
