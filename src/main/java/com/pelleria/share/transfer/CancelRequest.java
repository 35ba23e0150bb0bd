/*
 * Carries one CancelType value in a public field.
 */
package com.pelleria.share.transfer;

public class CancelRequest{
	public CancelType type;

	public CancelRequest(CancelType type) {
		this.type = type;
	}
}
