package com.pelleria.share

import android.annotation.SuppressLint
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.activeandroid.ActiveAndroid
import com.flurry.android.FlurryAgent
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.pelleria.share.transfer.TransferManager

object ApplicationLoader {

    var tag = "ApplicationLoader"

    init {
        tag = "ApplicationLoader"
    }

    /**
     * Runs [UuidReportTask] on a new background thread.
     */
    fun startBackgroundInit(context: Context) {
        // The task runs off the calling thread, so this returns before the report finishes.
        val bgThread = Thread(UuidReportTask(context))
        bgThread.start()
    }

    /**
     * Reads the display metrics, then sets up the image loader, Flurry, the database and the
     * transfer manager, so the first screen finds them ready.
     */
    fun initAll(context: Context) {
        // Display metrics are read first, before the other initialisers run.
        configureDisplay(context)
        initImageLoader(context)
        initFlurry(context)
        initActiveAndroid(context)
        initShareManager(context)
    }

    fun initImageLoader(context: Context) {
        // Build the configuration and apply it to the shared instance
        val config = ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(10 * 1024 * 1024)
                .build()
        ImageLoader.getInstance().init(config)
    }

    fun initShareManager(context: Context) {
        TransferManager.getInstance().init(context)
    }

    fun initActiveAndroid(context: Context) {
        ActiveAndroid.initialize(context)
    }

    fun initFlurry(context: Context) {
        FlurryAgent.setLogEnabled(false)
    }

    @SuppressLint("DefaultLocale")
    private fun configureDisplay(context: Context) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        // ScreenMetrics receives the screen width, height and density in pixels.
        ScreenMetrics.screenWidth = metrics.widthPixels
        ScreenMetrics.screenHeight = metrics.heightPixels
        ScreenMetrics.density = metrics.density

        // Step chosen from the screen width: narrower screens get higher values
        val w = metrics.widthPixels
        // Width 400 gives 4, 600 gives 3, 800 gives 2 and 1080 or more gives 1.
        if (w < 480)
            ScreenMetrics.picSize = 4
        else if (w >= 480 && w < 720)
            ScreenMetrics.picSize = 3
        else if (w >= 720 && w < 1080)
            ScreenMetrics.picSize = 2
        else
            ScreenMetrics.picSize = 1
    }
}
