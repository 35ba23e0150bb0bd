/*
 * Feeds the fragment's mixed list of date headers and history records to a RecyclerView. The
 * adapter reads the fragment's items field directly, so it keeps no copy and shows whatever the
 * fragment last assigned. Its three listeners go to every record holder: open and share taps go to
 * the fragment's HistoryActions, and delete requests go through a confirmation dialog to the
 * fragment's removeItem.
 */
package com.pelleria.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelleria.share.history.HistoryItem;
import com.pelleria.share.log.OnIconClickedListener;
import com.rey.material.app.Dialog;

class HistoryAdapter extends RecyclerView.Adapter {
    final HistoryFragment fragment;

    OnIconClickedListener<HistoryItem> openListener = new OnIconClickedListener<HistoryItem>() {
        @Override
        public void onResult(HistoryItem item) {
            fragment.actions.openItem(item);
        }
    };

    /**
     * This is passed as the long-click listener, so a long press asks for confirmation, and only
     * the positive button removes the record.
     */
    OnIconClickedListener<HistoryItem> deleteListener = new OnIconClickedListener<HistoryItem>() {
        @Override
        public void onResult(final HistoryItem item) {
            final Dialog dialog = new Dialog(fragment.getActivity());
            dialog.title(R.string.delete_confirm_title)
                    .cancelable(true)
                    .positiveAction(R.string.ok)
                    .negativeAction(R.string.cancel)
                    .positiveActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.removeItem(item);
                            dialog.dismiss();
                        }
                    })
                    .negativeActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    OnIconClickedListener<HistoryItem> shareListener = new OnIconClickedListener<HistoryItem>() {
        @Override
        public void onResult(HistoryItem item) {
            fragment.actions.shareItem(item);
        }
    };

    HistoryAdapter(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        return HistoryViewHolder.create(LayoutInflater.from(fragment.getActivity()), parent,
                openListener, shareListener, deleteListener, viewType);
    }

    /**
     * HistoryViewHolder.bind dispatches on the element's class, so headers and records share this
     * path.
     */
    public void bindHolder(HistoryViewHolder holder, int position) {
        holder.bind(fragment.items.get(position));
    }

    @Override
    public int getItemCount() {
        // The fragment sets items to null when there are no records, which must count as an empty
        // list.
        return fragment.items == null ? 0 : fragment.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 inflates the date header layout and type 1 the record layout in
        // HistoryViewHolder.create.
        return (fragment.items.get(position) instanceof DateHeaderItem) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
