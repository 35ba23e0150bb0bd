/*
 * Holds the footer row's text view and, on each bind, fills it with the owning adapter's current
 * load-more text.
 */
package com.pelleria.share.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pelleria.share.R

class LoadMoreViewHolder(private val adapter: LoadMoreAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val loadingText: TextView? = itemView.findViewById<View>(R.id.loading_text) as TextView

    fun bindText() {
        loadingText?.text = adapter.getLoadMoreText()
    }

}
