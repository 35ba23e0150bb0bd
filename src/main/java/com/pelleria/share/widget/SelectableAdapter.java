/*
 * Holds the rows of a SelectableListView and hands view work to that list: its viewDelegate
 * creates and binds each row's holder, and a click on a row goes back to the list's
 * toggleSelection. The items list is kept as given and read through getItem, so setItems must come
 * before rows are shown.
 */
package com.pelleria.share.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The adapter of a SelectableListView: rows are created and bound by the list's delegate, and a
 * tap on a row toggles its selection.
 */
public class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final SelectableListView list;
	/**
	 * A raw List; getItem casts each element to SelectableItem, so any other element type throws
	 * ClassCastException when its row is bound.
	 */
	private List items;

	public SelectableAdapter(SelectableListView list) {
		this.list = list;
	}

	public void setItems(List items) {
		this.items = items;
		// The whole list is redrawn, because the new list may differ from the old one in any row.
		notifyDataSetChanged();
	}

	public SelectableItem getItem(int position) {
		return (SelectableItem) items.get(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final RecyclerView.ViewHolder holder = list.viewDelegate.onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens, not when the row was bound, so a
				// recycled or moved holder toggles the row it shows now.
				list.toggleSelection(holder, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		list.viewDelegate.bindItem(holder, getItem(position));
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows, so the view stays empty until setItems is called.
		return items == null ? 0 : items.size();
	}
}
