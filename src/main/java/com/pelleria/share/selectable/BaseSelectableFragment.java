/*
 * Loads a list of AppItem entries off the UI thread and shows them as selectable rows with icon,
 * name, size and check mark. createContentView builds the list view and makes this fragment its
 * view delegate and selection listener. onViewCreated then calls loadData, which runs the
 * subclass's getData in an AsyncTask and hands the result to the list on completion. A keyword
 * from filterContent is stored and applied again after each new data set, whether from loadData or
 * setData, so filtering survives reloads and calls made during loading. Selection count changes
 * are passed on to an optional outside listener.
 */
package com.pelleria.share.selectable;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelleria.share.BaseFragment;
import com.pelleria.share.R;
import com.pelleria.share.log.Logger;
import com.pelleria.share.widget.OnGridItemSelectedListener;
import com.pelleria.share.widget.SelectableListView;
import com.pelleria.share.widget.SelectableViewDelegate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.widget.TextView;

import java.util.List;

public class BaseSelectableFragment extends BaseFragment implements OnGridItemSelectedListener,
		SelectableViewDelegate {
	protected SelectableListView listView;
	/**
	 * Optional receiver of selection count changes; when null, onSelectionChanged does nothing.
	 */
	private OnGridItemSelectedListener viewDelegate;
	/**
	 * True from onPreExecute until onPostExecute; while set, filterContent only stores the keyword
	 * and does not filter.
	 */
	boolean loading;
	Drawable placeholderDrawable;

	/**
	 * Last keyword given; it is applied again after every later data set, and an empty one
	 * filters nothing.
	 */
	String pendingFilter;

	public void clearSelection() {
		if (listView != null) {
			listView.clearSelection();
		}
	}

	/**
	 * Does nothing until createContentView has set listView. getData runs on a background thread,
	 * so overrides must not touch views; the list and keyword are applied in onPostExecute on the
	 * UI thread.
	 */
	public void loadData() {
		if (listView != null) {
			new AsyncTask<Void, Void, List>() {

				@Override
				protected List doInBackground(Void... args) {
					Logger.log("BaseSelectableFragment", "begin load data async");
					return getData();
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loading = true;
					showProgress();
				};

				@Override
				protected void onPostExecute(List result) {
					loading = false;
					hideProgress();
					Logger.log("BaseSelectableFragment", "load data async finished, data size:"
							+ (result != null ? result.size() : 0));
					// Filter is applied after setDatas because the new data replaces what was
					// shown; for example, a keyword typed during loading is stored and first
					// applied here.
					listView.setDatas(result);
					if (!TextUtils.isEmpty(pendingFilter)) {
						listView.filter(pendingFilter);
					}
				}

			}.execute();

		}
	}

	/**
	 * Returns null before the list view exists.
	 */
	public List getSelectedItems() {
		return listView == null ? null : listView.getSelectedItems();
	}

	public int getSelectedCount() {
		return listView.getSelectedItemsCount();
	}

	/**
	 * Base version supplies no rows; subclasses override it, and loadData calls it on a background
	 * thread.
	 */
	public List getData() {
		return null;
	}

	/**
	 * Every row uses the same layout; the check mark starts unchecked and bindItem sets its real
	 * state.
	 */
	public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
		View item = inflater.inflate(R.layout.normal_select_item, parent, false);
		ItemViewHolder holder = new ItemViewHolder(item);
		holder.icon = (ImageView) item.findViewById(R.id.icon);
		holder.text = (TextView) item.findViewById(R.id.text);
		holder.selectedIcon = (ImageView) item.findViewById(R.id.icon_selected);
		holder.selectedIcon.setImageResource(R.drawable.ic_list_cbox);
		holder.sizeText = (TextView) item.findViewById(R.id.text_size);
		holder.versionText = (android.widget.TextView) item.findViewById(R.id.text_version);
		holder.divider = (View) item.findViewById(R.id.text_split);
		item.setTag(holder);
		return holder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log("BaseSelectableFragment", "onCreate:" + getClass().getSimpleName());
		super.onCreate(savedInstanceState);
	}

	/**
	 * With a non-empty imageUrl, ImageLoader loads it and shows the item's icon, or else the
	 * placeholder, while loading, for an empty URL and on failure. Without a URL, the item's own
	 * icon is set if present; otherwise the view's current image is left as is.
	 */
	public void bindItem(RecyclerView.ViewHolder vh, AppItem it) {
		ItemViewHolder viewHolder = (ItemViewHolder) vh;
		if (it.scaleType != null) {

			((ItemViewHolder) vh).icon.setScaleType(it.scaleType);
		}

		viewHolder.text.setText(it.name);

		if (!TextUtils.isEmpty(it.imageUrl)) {
			Drawable d = it.icon == null ? placeholderDrawable : it.icon;

			// RGB_565 and power-of-two sampling lower decoded bitmap memory; images are cached
			// both in memory and on disk.
			DisplayImageOptions opts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(d).showImageForEmptyUri(d)
					.showImageOnFail(d).build();

			Logger.log("BaseSelectableFragment", "displayerImage: " + it.imageUrl);
			ImageLoader.getInstance().displayImage(it.imageUrl, viewHolder.icon, opts);
		} else {
			if (it.icon != null) {
				viewHolder.icon.setImageDrawable(it.icon);
			}
		}

		if (!TextUtils.isEmpty(it.version)) {
		}
		// Divider and version text are hidden in every row, though the version text is still
		// filled in.
		viewHolder.divider.setVisibility(View.GONE);
		viewHolder.versionText.setVisibility(View.GONE);
		viewHolder.versionText.setText(it.version == null ? "null" : it.version);
		// A null or empty sizeText shows "0MB".
		if (TextUtils.isEmpty(it.sizeText)) {
			viewHolder.sizeText.setText("0MB");
		} else {
			viewHolder.sizeText.setText(it.sizeText);
		}
		// Check state comes from the item's selected flag, so a recycled row shows the state of
		// its current item.
		setItemChecked(it.selected, vh);
	}

	@Override
	public void bindItem(RecyclerView.ViewHolder vh, Object obj) {
		AppItem it = (AppItem) obj;
		bindItem(vh, it);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData();
	}

	public void setViewDelegate(OnGridItemSelectedListener delegate) {
		this.viewDelegate = delegate;
	}

	/**
	 * The keyword is kept even when applied at once, so any later data set is filtered the same
	 * way. When not loading, listView must already exist.
	 */
	public void filterContent(String kw) {
		Logger.log("BaseSelectableFragment", "fitlerContent:" + kw + " isloading:" + loading + " for:" + this);
		pendingFilter = kw;
		if (!loading) {
			listView.filter(kw);
		}
	}

	/**
	 * Uses listView directly, so it needs createContentView to have run and must be called on the
	 * UI thread.
	 */
	public void setData(List datas) {
		Logger.log("BaseSelectableFragment", "set data finished, data size:" + (datas == null ? 0 : datas.size()));
		listView.setDatas(datas);
		if (!TextUtils.isEmpty(pendingFilter)) {
			listView.filter(pendingFilter);
		}
	};

	/**
	 * Only the check mark image changes between its checked and unchecked forms.
	 */
	@Override
	public void setItemChecked(boolean checked, RecyclerView.ViewHolder vh) {
		((ItemViewHolder) vh).selectedIcon.setImageResource(checked ? R.drawable.ic_list_cbox_checked : R.drawable.ic_list_cbox);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
		return createViewHolder(layoutInflater, parent);
	}

	@Override
	public void onSelectionChanged(int count) {
		if (viewDelegate != null) {
			viewDelegate.onSelectionChanged(count);
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		Logger.log("BaseSelectableFragment", "onCreateContentView:" + getClass().getSimpleName());
		// The found list view, not the inflated root, is returned as the content view.
		View v = inflater.inflate(R.layout.base_selectable_fragment, parent, false);
		listView = (SelectableListView) v.findViewById(R.id.grid_view);
		listView.setViewDelegate(this);
		listView.setOnGridItemSelectedListener(this);
		placeholderDrawable = new ColorDrawable(Color.LTGRAY);
		return listView;
	}
}
