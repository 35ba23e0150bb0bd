/*
 * Shows a paged list of apps and hands taps off to an app store. createContentView builds the
 * recycler with HotAppAdapter and a load-more listener, and onViewCreated starts the first fetch.
 * loadData sends paging to AppListApi together with a HotAppsLoadedAction that holds this
 * fragment, and that action receives the result. The loading and refreshing flags and isStopped
 * are public, and within this class only loadMore and loadData change the flags.
 */
package com.pelleria.share.ui.browse

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelleria.share.BaseFragment
import com.pelleria.share.R
import com.pelleria.share.stats.Analytics
import com.pelleria.share.transfer.app.AppInfo
import com.pelleria.share.transfer.app.AppListApi
import com.pelleria.share.transfer.app.LoadMoreContext
import com.pelleria.share.log.MMHelper
import com.pelleria.share.widget.LoadMoreRecyclerView
import com.pelleria.share.widget.LoadMoreStatus
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class HotAppFragment : BaseFragment() {
    var recyclerView: LoadMoreRecyclerView? = null
    var adapter: HotAppAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    var loading: Boolean = false
    var refreshing: Boolean = false
    var paging: LoadMoreContext = LoadMoreContext()
    val isStopped: Boolean get() = stopped

    fun loadMore() {
        // A new page is requested only when no fetch is in progress and paging reports more data.
        // refreshing is set so that loadData skips the full-screen progress, and the footer shows
        // the loading status instead.
        if (!loading && paging.isHasMore) {
            recyclerView?.setStatus(LoadMoreStatus.LOADING)
            refreshing = true
            loadData()
        }
    }

    fun loadData() {
        if (loading) return

        loading = true
        if (!refreshing) showProgress()
        AppListApi.INSTANCE.fetchAppList(paging, HotAppsLoadedAction(this))
    }

    fun openFallbackStore() {
        MMHelper.showInstallDialog(activity)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        loadData()
    }

    fun openApp(app: AppInfo) {
        // The view intent is limited to one store package. If that package is absent or cannot
        // handle it, startActivity throws ActivityNotFoundException and the fallback install
        // dialog is shown instead. The analytics event is recorded only after a successful start.
        try {
            with (Intent(Intent.ACTION_VIEW)) {
                setPackage("com.baidu.androidstore")
                data = Uri.parse("market://details?id=${app.packageName}")
                startActivity(this)
            }
            Analytics.statSimpleEvent("go_to_mm")
        } catch (e: ActivityNotFoundException) {
            openFallbackStore()
        }
    }

    companion object {
        /**
         * Shared with AppViewHolder, which passes it for every icon. The default icon covers
         * loading, failure and empty URLs, and power-of-two sampling reduces the size of decoded
         * bitmaps.
         */
        @JvmField val displayOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
            .showImageOnLoading(R.drawable.ic_app_default) // 设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.ic_app_default) // 设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.ic_app_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()

    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflate result is asserted non-null, so a null inflater fails here.
        val root = inflater?.inflate(R.layout.fragment_hot_app, container, false)!!

        recyclerView = root.findViewById<View>(R.id.listApps) as LoadMoreRecyclerView
        layoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = layoutManager

        adapter = HotAppAdapter(this)
        recyclerView!!.adapter = adapter
        recyclerView!!.setOnLoadMoreListener { loadMore() }
        return root
    }
}
