package com.pelleria.share.log;

/**
 * Single-method callback that receives a result of type T.
 */
public interface OnIconClickedListener<T> {

	void onResult(final T pObj);
}
