/*
 * Address for an HTTP target: a full url plus the headers sent with the request; it has no port of
 * its own.
 */
package dz.transfer.core.net;

import dz.transfer.core.message.HttpHeaders;

public class HttpAddress implements Address {
	private String url;
	private HttpHeaders params;

	public HttpAddress(String url, HttpHeaders params) {
		super();
		this.params = params;
		this.url = url;
	}

	@Override
	public String getHost() {
		if (url == null)
			return null;
		// the url without its scheme; the stored url stays whole for getUrl
		return url.replace("http://", "");
	}

	@Override
	public int getPort() {
		return 0;
	}

	public String getUrl() {
		return url;
	}

	public HttpHeaders getParams() {
		return params;
	}

	@Override
	public String toString() {
		return this.getUrl();
	}
}
