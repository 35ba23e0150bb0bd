package dz.transfer.core.message;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import dz.transfer.sdk.model.TransferTask;

/**
 * Each request builds its own Response from the given status, so sessions are never shared between
 * requests. The text is the body until setData replaces it.
 */
public class TransferRequest extends Message {

	private Response session;
	private TransferTask model;

	public TransferRequest(Status cfg, String logger) {
		this.session = NanoHTTPD.newFixedLengthResponse(logger);
		this.session.setStatus(cfg);
	}

	public Response getSession() {
		return session;
	}

	public void setModel(TransferTask model) {
		this.model = model;
	}

	public TransferTask getModel() {
		return model;
	}
}
