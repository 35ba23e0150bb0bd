package com.pelleria.share.widget;

/**
 * An item of a SelectableListView: whether it is checked, and the name it is shown and searched by.
 */
public class SelectableItem {
	public boolean selected;
	public String name;
}
