package com.pelleria.share.log;

/**
 * Single-method callback that receives an untyped result object.
 */
public interface OnIconClickedListener {

	void onResult(final Object pObj);
}
