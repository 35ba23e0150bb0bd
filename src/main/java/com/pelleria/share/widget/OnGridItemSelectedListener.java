package com.pelleria.share.widget;

/**
 * Told the number of selected rows whenever a row of a SelectableListView is toggled.
 */
public interface OnGridItemSelectedListener {
	/**
	 * count is the total selected after the toggle, not a change.
	 */
	void onSelectionChanged(int count);
}
