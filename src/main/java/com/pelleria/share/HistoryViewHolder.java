/*
 * Builds and fills RecyclerView rows for the history list: either a record row with icon, name,
 * size and share button, or a date header row. create chooses the layout by view type and wires
 * click, share and long-click handlers. Those handlers read the bound HistoryItem from view tags,
 * which bindItem sets, so the holder needs no position lookup. bind then routes each element to
 * the matching fill method.
 */
package com.pelleria.share;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelleria.share.history.HistoryItem;
import com.pelleria.share.log.OnIconClickedListener;
import com.rey.material.widget.TextView;

public class HistoryViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView nameView;
    public android.widget.TextView versionView;
    public TextView sizeView;
    public android.widget.TextView dateView;
    public ImageView shareIconView;
    public View splitView;

    OnIconClickedListener<HistoryItem> clickListener;
    OnIconClickedListener<HistoryItem> shareListener;
    OnIconClickedListener<HistoryItem> longClickListener;

    /**
     * Shared by all holders and created once from the first record holder's resources; it fills
     * the image while loading, on an empty URI and on failure.
     */
    static Drawable placeholderDrawable;

    /**
     * Used for date header holders, which carry no listeners and have only dateView set.
     */
    public HistoryViewHolder(View view) {
        super(view);
    }

    /**
     * Listeners are kept as fields and looked up at click time by the handlers set in create; a
     * null listener disables that action.
     */
    public HistoryViewHolder(View view, OnIconClickedListener<HistoryItem> clickListener, OnIconClickedListener<HistoryItem> shareListener,
                             OnIconClickedListener<HistoryItem> longClickListener) {

        super(view);
        if (placeholderDrawable == null) {
            placeholderDrawable = new ColorDrawable(view.getResources().getColor(R.color.colorPrimary));
        }

        this.clickListener = clickListener;
        this.shareListener = shareListener;
        this.longClickListener = longClickListener;
    }

    public static HistoryViewHolder create(LayoutInflater inflater,
                                           ViewGroup container,
                                           OnIconClickedListener<HistoryItem> clickListener,
                                           OnIconClickedListener<HistoryItem> shareListener,
                                           OnIconClickedListener<HistoryItem> longClickListener, int viewType) {

        // View type 1 builds a record row; any other value builds a date header row with only
        // dateView set, so bindItem must never reach a header holder.
        if (viewType == 1) {
            final View view = inflater.inflate(R.layout.history_list_item, container, false);
            final HistoryViewHolder holder = new HistoryViewHolder(view, clickListener, shareListener, longClickListener);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.text);
            holder.shareIconView = (ImageView) view.findViewById(R.id.icon_share);
            holder.sizeView = (TextView) view.findViewById(R.id.text_size);
            holder.versionView = (android.widget.TextView) view.findViewById(R.id.text_version);
            holder.splitView = view.findViewById(R.id.text_split);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.clickListener != null) {
                        holder.clickListener.onResult((HistoryItem) v.getTag());
                    }
                }
            });

            holder.shareIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.shareListener != null) {
                        holder.shareListener.onResult((HistoryItem) v.getTag());
                    }
                }
            });

            // Returning false when no listener is set leaves the long press unconsumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean handled = false;
                    if (holder.longClickListener != null) {
                        com.pelleria.share.log.Logger.log("HistoryFragment", "onLongClicked:" + v.getTag());
                        holder.longClickListener.onResult((HistoryItem) v.getTag());
                        handled = true;
                    }
                    return handled;
                }
            });

            return holder;
        }
        else {
            View view = inflater.inflate(R.layout.history_list_item_date, container, false);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            holder.dateView = (android.widget.TextView) view.findViewById(R.id.text_date);

            return holder;
        }
    }

    /**
     * The icon comes from the record's drawable first, else from iconPath through ImageLoader;
     * with neither, the image view is not touched.
     */
    public void bindItem(HistoryItem item) {
        nameView.setText(item.displayText);

        if (item.scaleType != null) {
            iconView.setScaleType(item.scaleType);
        }

        if (item.icon != null) {
            iconView.setImageDrawable(item.icon);
        } else if (!TextUtils.isEmpty(item.iconPath)) {
            // Caches in memory and on disk; RGB_565 uses two bytes per pixel and
            // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two fraction of full size.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageOnLoading(placeholderDrawable).showImageForEmptyUri(placeholderDrawable).showImageOnFail(placeholderDrawable)
                    .build();

            ImageLoader.getInstance().displayImage(item.iconPath, iconView, options);
        }

        if (!TextUtils.isEmpty(item.apkVersion)) {

        }

        // The version and its separator are hidden on every bind; the version text is still set,
        // with the literal null when absent.
        splitView.setVisibility(View.GONE);
        versionView.setVisibility(View.GONE);
        versionView.setText(item.apkVersion == null ? "null" : item.apkVersion);

        // An empty or missing size text shows 0MB.
        if (TextUtils.isEmpty(item.sizeText)) {
            sizeView.setText("0MB");
        } else {
            sizeView.setText(item.sizeText);
        }

        // The click handlers wired in create read the record back from these tags.
        itemView.setTag(item);
        shareIconView.setTag(item);
    }

    public void bindDate(DateHeaderItem item) {
        dateView.setText(item.label);
    }

    /**
     * Elements of any other class are ignored; the adapter's view types keep records on record
     * holders and headers on header holders.
     */
    public void bind(Object object) {
        if (object instanceof HistoryItem) {
            bindItem((HistoryItem) object);
        } else if (object instanceof DateHeaderItem) {
            bindDate((DateHeaderItem) object);
        }
    }
}
