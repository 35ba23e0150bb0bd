package dz.transfer.core.message;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import dz.transfer.sdk.model.TransferTask;

/**
 * Each reply builds its own Response from the given status, so responses are never shared between
 * requests. The text is the body until setData replaces it.
 */
public class HttpReply extends Message {

	private Response response;
	private TransferTask model;

	public HttpReply(Status status, String text) {
		this.response = NanoHTTPD.newFixedLengthResponse(text);
		// The text-only factory sets its own status; this replaces it with the given one.
		this.response.setStatus(status);
	}

	public Response getResponse() {
		return response;
	}

	public void setModel(TransferTask model) {
		this.model = model;
	}

	public TransferTask getModel() {
		return model;
	}
}
