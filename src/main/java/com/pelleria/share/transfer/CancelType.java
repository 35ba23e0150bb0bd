/*
 * Two cancel kinds, CANCEL_BY_SVR and CANCEL_BY_CLI, held by CancelRequest.
 */
package com.pelleria.share.transfer;

public enum CancelType {
	CANCEL_BY_SVR, CANCEL_BY_CLI;
}
