/*
 * A RecyclerView over a SelectableAdapter that holds three lists: items with the full list, the
 * adapter's current and possibly filtered list, and selectedItems. toggleSelection flips an item's
 * selected flag, updates the row through viewDelegate and reports the selection count to the
 * listener. filter puts the items whose names match into the adapter without changing items or the
 * selections. toggleSelection uses both viewDelegate and the listener without null checks, so
 * setViewDelegate and setOnGridItemSelectedListener must be called first.
 */
package com.pelleria.share.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List whose items can be selected and filtered.
 */
public class SelectableListView extends RecyclerView {

	SelectableViewDelegate viewDelegate;
	private List selectedItems = new ArrayList();
	/**
	 * Raw list whose elements are cast to SelectableItem.
	 */
	private List items;
	private SelectableAdapter mAdapter;
	private OnGridItemSelectedListener listener;

	public SelectableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new SelectableAdapter(this);
		setLayoutManager(new LinearLayoutManager(context));
		setAdapter(mAdapter);
	}

	/**
	 * Clears the selected flags and refreshes the rows, but does not notify the listener.
	 */
	public void clearSelection() {
		if (selectedItems != null) {
			selectedItems.clear();
		}
		if (items != null && items.size() > 0) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				((SelectableItem) it.next()).selected = false;
			}

			mAdapter.notifyDataSetChanged();
		}

	}

	public void toggleSelection(RecyclerView.ViewHolder holder, int position) {

		// The position indexes the adapter's current list, which after a filter is the filtered
		// one.
		SelectableItem item = mAdapter.getItem(position);

		item.selected = !item.selected;
		viewDelegate.setItemChecked(item.selected, holder);
		if (item.selected) {
			selectedItems.add(item);
		} else {
			selectedItems.remove(item);
		}
		listener.onSelectionChanged(selectedItems.size());
	}

	public void filter(String query) {

		// An empty query also runs the loop below, where it matches every name, so the adapter
		// ends with a copy of all items.
		if (TextUtils.isEmpty(query)) {
			mAdapter.setItems(items);
		}
		if (items == null || items.size() == 0) {
			return;
		}
		List newList = new ArrayList();
		Iterator it = items.iterator();
		while (it.hasNext()) {
			SelectableItem item = (SelectableItem) it.next();
			// Case-sensitive substring match: "Cam" matches "Camera" but not "camera".
			if (item.name.contains(query)) {
				newList.add(item);
			}
		}
		mAdapter.setItems(newList);
	}

	public List getSelectedItems() {
		return selectedItems;
	}

	public int getSelectedItemsCount() {
		return selectedItems == null ? 0 : selectedItems.size();
	}

	public void setDatas(List gAdapter) {
		// The list is kept by reference, and earlier selections are not cleared.
		this.items = gAdapter;
		mAdapter.setItems(gAdapter);
	}

	public void setOnGridItemSelectedListener(OnGridItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setViewDelegate(SelectableViewDelegate viewDelegate) {
		this.viewDelegate = viewDelegate;
	}
}
