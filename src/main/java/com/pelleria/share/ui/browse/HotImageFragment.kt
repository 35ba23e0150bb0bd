/*
 * Shows a three-column grid of images with paging, loads pages through ImageApi.fetchTopDownloads,
 * and opens a preview on tap. Here refreshing is the guard for a request in flight, while loading
 * marks a request started from the list footer by loadMore. The fetch callback posts its UI work
 * through AsyncTaskRunner, appends the items to ImageAdapter, sets the footer status and then
 * clears both flags.
 */
package com.pelleria.share.ui.browse

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelleria.share.BaseFragment
import com.pelleria.share.R
import com.pelleria.share.transfer.app.ImageApi
import com.pelleria.share.transfer.app.LoadMoreContext
import com.pelleria.share.ui.imagepreview.ImagePreviewActivity
import com.pelleria.share.widget.LoadMoreRecyclerView
import com.pelleria.share.widget.LoadMoreStatus
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import dz.http.ext.AsyncTaskRunner
import dz.http.ext.LogExtensions.logDebug

class HotImageFragment : BaseFragment() {
    var recyclerView: LoadMoreRecyclerView? = null
    var adapter: ImageAdapter? = null

    val paging = LoadMoreContext()
    var loading: Boolean = false
    var refreshing: Boolean = false

    fun loadMore() {
        // A footer trigger is ignored while a request is in flight. Otherwise loading is set
        // first, so loadData neither shows the full-screen progress nor, on failure, the retry
        // button.
        if (refreshing) return

        loading = true
        recyclerView?.setStatus(LoadMoreStatus.LOADING)
        loadData()
    }

    fun loadData() {
        if (refreshing) return

        refreshing = true
        if (!loading) showProgress()

        // When stopped is true at the time the result arrives, nothing in this block runs, so the
        // flags keep the values set before the request.
        ImageApi.fetchTopDownloads(paging) { success, hotImages ->
            if (!stopped) {
                logDebug("requestImage success: $success, hotImages $hotImages", TAG)
                AsyncTaskRunner.instance.post {
                    if (!loading) hideProgress()
                    if (!success) {
                        // Retry is offered only for a load not started from the footer; a failed
                        // footer load shows FAILED in the footer instead.
                        if (!loading) showRetryButton(View.OnClickListener { loadData() })
                    } else {
                        adapter?.addItems(hotImages)
                    }
                    // paging is the same object given to fetchTopDownloads, and its isHasMore is
                    // read after the result arrives. Failure gives FAILED, success with no more
                    // pages gives END, and any other case gives NOTHING.
                    if (!success) {
                        recyclerView?.setStatus(LoadMoreStatus.FAILED)
                    } else if (!paging.isHasMore) {
                        recyclerView?.setStatus(LoadMoreStatus.END)
                    } else {
                        recyclerView?.setStatus(LoadMoreStatus.NOTHING)
                    }
                    loading = false
                    refreshing = false
                }
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        loadData()
    }

    fun openPreview(position: Int) {
        // Passes the adapter's whole item list and the tapped index, so position must index into
        // that list. adapter must already exist, having been set in createContentView.
        ImagePreviewActivity.start(activity, adapter!!.getItems(), position)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater!!.inflate(R.layout.fragment_image, container, false)

        recyclerView = root.findViewById<View>(R.id.gridView) as LoadMoreRecyclerView
        val layoutManager = GridLayoutManager(activity, 3)
        recyclerView?.layoutManager = layoutManager

        adapter = ImageAdapter(this)
        recyclerView?.adapter = adapter

        // Spacing comes from a dimension resource. With GridSpacingDecoration only columns 1 and 2
        // get a left gap, and every placed cell gets the top gap.
        recyclerView?.addItemDecoration(GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.image_spacing)))
        recyclerView?.setOnLoadMoreListener { loadMore() }

        return root
    }

    companion object {
        @JvmField var TAG: String = "HotImageFragment"

        @JvmField val imageOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
            .showImageOnLoading(R.drawable.wallpaper_normal_bg) // 设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.wallpaper_normal_bg) // 设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.wallpaper_normal_bg)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()
    }
}
