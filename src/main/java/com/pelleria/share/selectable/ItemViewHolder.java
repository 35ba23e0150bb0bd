/*
 * Holds one row's views, filled in by createViewHolder and read by bindItem and setItemChecked, so
 * binding needs no repeated view lookups.
 */
package com.pelleria.share.selectable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.rey.material.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

	public ImageView icon;
	public ImageView selectedIcon;
	public TextView text;

	public TextView sizeText;
	public View divider;
	public android.widget.TextView versionText;
	
	public ItemViewHolder(View item) {
		super(item);
	}
}
