/*
 * Adds gaps between grid cells. Each placed item gets spacing above it, and also to its left
 * unless it sits in the first column. Items whose position is -1 get no offset at all.
 */
package com.pelleria.share.ui.browse

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingDecoration(private var spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView?, state: RecyclerView.State) {
        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val position = layoutParams.viewPosition
        val column = layoutParams.getSpanIndex()

        if (position == -1) {
            outRect.set(0, 0, 0, 0)
        } else {
            // With spacing 8, a cell in column 1 gets left 8 and top 8, while a column 0 cell gets
            // only top 8.
            outRect.left = if (column == 0) 0 else spacing
            outRect.right = 0
            outRect.bottom = 0
            outRect.top = spacing
        }
    }
}
