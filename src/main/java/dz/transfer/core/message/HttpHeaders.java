/*
 * Holds request headers as string pairs in a Hashtable, plus a body object of any type;
 * HttpTransport copies the headers onto the connection.
 */
package dz.transfer.core.message;

import java.util.Hashtable;

public class HttpHeaders {
	private Hashtable headers = new Hashtable();
	private Object body;

	public Hashtable getHeaders() {
		return headers;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	/**
	 * Adds a header
	 */
	public void putHeader(String key, String value) {
		headers.put(key, value);
	}

	public Object getBody() {
		return body;
	}
}
