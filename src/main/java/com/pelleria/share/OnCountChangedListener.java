/*
 * Callback that receives SendFragment's summed selection count each time a selection changes.
 */
package com.pelleria.share;

public interface OnCountChangedListener {

      void onCountChanged(int count);


}
