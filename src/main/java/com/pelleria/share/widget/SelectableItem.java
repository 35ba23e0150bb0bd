package com.pelleria.share.widget;

/**
 * A row of a SelectableListView: its selection state and the name the search filters on.
 */
public class SelectableItem {
	/**
	 * Public fields with no checks; selection lives on the item itself.
	 */
	public boolean selected;
	public String name;
}
