package dz.transfer.core.message;

import dz.transfer.core.net.Endpoint;
import dz.transfer.core.net.SessionConfig;
import dz.transfer.sdk.model.TransferTask;

/**
 * Each request builds its own Endpoint from the given config, so sessions are never shared between
 * requests.
 */
public class TransferRequest extends Message {

	private Endpoint session;
	private TransferTask model;

	public TransferRequest(SessionConfig cfg, String logger) {
		this.session = new Endpoint(logger);
		this.session.setConfig(cfg);
	}

	public Endpoint getSession() {
		return session;
	}

	public void setModel(TransferTask model) {
		this.model = model;
	}

	public TransferTask getModel() {
		return model;
	}
}
