/*
 * Binds one AppInfo into a list row for HotAppFragment. bind loads the icon through the shared
 * ImageLoader with the fragment's displayOptions, fills the text views, and stores the AppInfo as
 * the tag of both the row and its install button. The click listeners set up in init read that tag
 * back and pass it to fragment.openApp, so bind must run before a click can be handled.
 */
package com.pelleria.share.ui.browse

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelleria.share.R
import com.pelleria.share.transfer.app.AppInfo
import com.pelleria.share.log.DeviceIds
import com.nostra13.universalimageloader.core.ImageLoader

class AppViewHolder(private val fragment: HotAppFragment, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var icon: ImageView = itemView.findViewById<View>(R.id.iv_app_logo) as ImageView
    private var nameView: TextView? = itemView.findViewById<View>(R.id.tv_app_name) as TextView
    private var briefView: TextView? = itemView.findViewById<View>(R.id.tv_app_brief) as TextView
    private var sizeView: TextView? = itemView.findViewById<View>(R.id.tv_app_size_download_num) as TextView
    private var installButton: View? = itemView.findViewById(R.id.installButton)

    fun bind(app: AppInfo) {
        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(app.iconUrl, icon, HotAppFragment.displayOptions)

        // Name shows summary and brief shows the package name; formatted size text takes
        // downloadCount and sizeMb.
        nameView?.text = app.summary
        briefView?.text = app.packageName

        val sizeAndDownloads = DeviceIds.formatCountAndSize(app.downloadCount, app.sizeMb)
        sizeView?.text = sizeAndDownloads

        installButton?.tag = app
        itemView?.tag = app

        // Padding is read from the dimension resource on every bind through the fragment's
        // activity, so the fragment must be attached when rows are bound.
        val padding = fragment.activity.resources.getDimensionPixelSize(R.dimen.hot_app_item_padding)
        itemView.setPadding(padding, padding, padding, padding)
    }

    init {
        // installButton is asserted non-null, so the item layout must contain that id or
        // construction fails here.
        installButton!!.setOnClickListener { v ->
            fragment.openApp(v.tag as AppInfo)
        }

        itemView.setOnClickListener { v ->
            fragment.openApp(v.tag as AppInfo)
        }
    }
}
