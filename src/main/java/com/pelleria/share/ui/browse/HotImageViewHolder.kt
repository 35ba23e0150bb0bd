/*
 * Shows one HotImage in the image grid by loading its iconUrl with HotImageFragment.imageOptions;
 * a null image leaves the view unchanged.
 */
package com.pelleria.share.ui.browse

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.pelleria.share.R
import com.pelleria.share.transfer.app.HotImage
import com.nostra13.universalimageloader.core.ImageLoader

class HotImageViewHolder(private val fragment: HotImageFragment, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var imageView: ImageView = itemView.findViewById<View>(R.id.imageView) as ImageView

    fun bind(image: HotImage?) {
        if (image != null) {
            val imageLoader = ImageLoader.getInstance()
            with (imageLoader) {
                displayImage(image.iconUrl, imageView, HotImageFragment.imageOptions)
            }
        }
    }

    init {
        // position is read at click time, not at bind time, so a recycled holder opens the preview
        // at its current index.
        itemView.setOnClickListener { fragment.openPreview(position) }
    }
}
