/*
 * Callback with a single no-argument method, execute.
 */
package com.pelleria.share.log;

public interface OnHideListener {

	void execute();
}
