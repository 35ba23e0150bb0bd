/*
 * Wraps another RecyclerView adapter and appends one footer row showing load-more text after its
 * items. Counts, view types, creation and binding go to the wrapped adapter, except for the
 * footer's reserved view type. An observer turns every change in the wrapped adapter into a full
 * refresh of this one. The most recently created footer holder is kept so that a text change shows
 * up at once, and toggling the footer also forces a full refresh.
 */
package com.pelleria.share.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelleria.share.R

class LoadMoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Forwards every change of the wrapped adapter as a full-data change, since the footer row
     * may come or go with it.
     */
    private class AdapterObserver(val adapter: LoadMoreAdapter) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            adapter.notifyDataSetChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
    }

    /**
     * A single observer instance, so the same object can be unregistered when the wrapped adapter
     * is replaced.
     */
    private val dataObserver = AdapterObserver(this)
    private var wrappedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    fun setWrappedAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
        // Detach from the old adapter first so its changes stop refreshing this one; passing null
        // only detaches.
        wrappedAdapter?.unregisterAdapterDataObserver(dataObserver)
        wrappedAdapter = adapter
        wrappedAdapter?.registerAdapterDataObserver(dataObserver)
    }

    /**
     * The last footer holder created, so setLoadMoreText can update a footer already on screen
     * without a rebind.
     */
    private var loadMoreHolder: LoadMoreViewHolder? = null
    private var loadMoreEnabled = true
    private var loadMoreText: String = ""

    fun setLoadMoreText(text: String) {
        this.loadMoreText = text
        loadMoreHolder?.loadingText?.text = text
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        // The footer row comes or goes at once.
        this.loadMoreEnabled = enabled
        notifyDataSetChanged()
    }

    fun isLoadMoreEnabled(): Boolean {
        return this.loadMoreEnabled
    }

    fun getLoadMoreText(): String {
        return this.loadMoreText
    }

    // The load-more footer adds one row after the wrapped items, only when there are items.
    override fun getItemCount(): Int {
        val result = wrappedAdapter?.itemCount ?: 0
        // With 5 wrapped items and the footer enabled this returns 6; with 0 items it returns 0,
        // so an empty list shows no footer.
        return if (result > 0 && loadMoreEnabled) result + 1 else result
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is always last, so with 5 wrapped items position 5 is the footer, and
        // positions 0 to 4 map to the same wrapped positions.
        return if (loadMoreEnabled && position == itemCount - 1) {
            loadMoreViewType
        } else {
            wrappedAdapter?.getItemViewType(position) ?: 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadMoreViewHolder) {
            holder.bindText()
        } else {
            wrappedAdapter?.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == loadMoreViewType -> {
                LoadMoreViewHolder(this, LayoutInflater.from(parent?.context).inflate(R.layout.load_more_item, parent, false)).apply {
                    loadMoreHolder = this
                }
            }
            else -> {
                // Any type other than the footer's came from the wrapped adapter's
                // getItemViewType.
                wrappedAdapter?.onCreateViewHolder(parent, viewType) as RecyclerView.ViewHolder
            }
        }
    }

    companion object {
        /**
         * Shared by all instances; a wrapped view type equal to this value would be built as a
         * footer.
         */
        var loadMoreViewType = 10000
    }


}
