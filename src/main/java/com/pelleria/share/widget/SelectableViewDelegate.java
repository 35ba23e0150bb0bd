package com.pelleria.share.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of a SelectableListView and shows a row's selection state.
 */
public interface SelectableViewDelegate {
	RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

	/**
	 * item is the adapter's SelectableItem for the row, typed as Object.
	 */
	void bindItem(RecyclerView.ViewHolder holder, Object item);

	void setItemChecked(boolean checked, RecyclerView.ViewHolder holder);
}
