/*
 * Holds the display and file details of one selectable list entry, with updateSize keeping the raw
 * byte count and its formatted text in step.
 */
package com.pelleria.share.selectable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelleria.share.log.UiUtils;
import com.pelleria.share.widget.SelectableItem;

public class AppItem extends SelectableItem {
	public ImageView.ScaleType scaleType;
	public Drawable icon;

	public String version;
	public String apkPath;
	public String packageName;

	public String sizeText;
	public long sizeBytes;
	public String imageUrl;
	public String tag;

	public AppItem() {
	}

	/**
	 * Sets only the image URL and display name; all other fields keep their defaults until
	 * assigned.
	 */
	public AppItem(String url, String title) {
		imageUrl = url;
		this.name = title;
	}

	/**
	 * Stores the byte count and formats it with the given context.
	 */
	public void updateSize(Context context, long size) {
		sizeBytes = size;
		sizeText = UiUtils.formatFileSize(context, size);
	}
}
