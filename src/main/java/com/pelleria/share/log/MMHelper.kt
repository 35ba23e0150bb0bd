/*
 * Offers, downloads and installs a companion APK through the system DownloadManager. The
 * confirmation dialog leads to download, which installs a previously saved file if it still exists
 * and otherwise queues a new download and registers a completion receiver. The shared downloadId
 * and downloadReceiver fields connect the queued request to checkDownloadStatus. That method
 * installs the finished file, stores its path in Preferences and unregisters the receiver once the
 * download succeeds or fails.
 */
package com.pelleria.share.log

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import com.pelleria.share.R
import com.pelleria.share.settings.DeviceSettings
import com.pelleria.share.settings.Preferences
import com.pelleria.share.stats.Analytics
import com.rey.material.app.Dialog
import dz.http.ext.LogExtensions.logDebug
import java.io.File

object MMHelper {
    /**
     * Id returned by the last enqueue; it is 0 until a download has been queued, and
     * checkDownloadStatus queries only this id.
     */
    var downloadId: Long = 0L
    /**
     * Non-null exactly while a receiver registered by this object is active; the null checks use
     * it to avoid registering or unregistering twice.
     */
    var downloadReceiver: BroadcastReceiver? = null

    /**
     * Cancelling or pressing the negative button only closes the dialog; the positive button
     * starts download and then dismisses.
     */
    fun showInstallDialog(context: Context) {
        val dialog = Dialog(context)
        dialog.title(R.string.install_mm_ask).cancelable(true)
                .positiveAction(R.string.ok).negativeAction(R.string.cancel)
                .positiveActionClickListener(View.OnClickListener {
                    download(context)
                    dialog.dismiss()
                })
                .negativeActionClickListener(View.OnClickListener {
                    dialog.dismiss()
                })
                .show()
    }

    fun installApk(context: Context, fileName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(File(fileName)), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    fun download(context: Context) {
        val savedPath = Preferences.getMmFile(context)
        // Install the previously downloaded package if it is still there.
        if (File(savedPath).exists()) {
            installApk(context, savedPath)
        } else {
            Analytics.statSimpleEvent("download_mm")

            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val dr = DownloadManager.Request(Uri.parse(DeviceIds.onServer("https://download.example/public/uploads/store_0/static/PelleRia_transfer.apk")))
            dr.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            dr.setDescription("PelleRia")
            dr.setMimeType("application/vnd.android.package-archive")
            // The fixed file name means each new download replaces the same file.
            val targetFilePath = DeviceSettings.getSavePath() + "mm.apk"
            val targetFile = File(targetFilePath)
            // Removes any earlier copy at the target before queuing, so the new download is
            // written to the same path.
            if (targetFile.exists()) {
                targetFile.delete()
            }
            dr.setDestinationUri(Uri.parse("file://$targetFilePath"))
            downloadId = dm.enqueue(dr)

            logDebug("enqueue download id: $downloadId", "MMHelper")
            // The receiver is registered only for a positive id; an id of 0 or less leaves nothing
            // listening for completion.
            if (downloadId > 0) {
                registerCompletionReceiver(context)
            }
        }
    }

    fun registerCompletionReceiver(context: Context) {
        // Repeated downloads reuse the single existing receiver instead of registering another.
        if (downloadReceiver == null) {
            downloadReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    checkDownloadStatus(context)
                }
            }
            // The receiver fires for every completed download on the device; checkDownloadStatus
            // then looks up only downloadId.
            context.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    fun unregisterCompletionReceiver(context: Context) {
        if (null != downloadReceiver) {
            context.unregisterReceiver(downloadReceiver)
            // Clearing the field lets a later download register a receiver again.
            downloadReceiver = null
        }
    }

    fun checkDownloadStatus(context: Context) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = manager.query(query)
        // An empty cursor, for example when the id is no longer known, skips everything except
        // close.
        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            // Stop listening once the download has finished either way.
            if ((status == DownloadManager.STATUS_SUCCESSFUL) || (status == DownloadManager.STATUS_FAILED)) {
                unregisterCompletionReceiver(context)
            }
            // Any other status, including running or paused, reaches the else branch and only logs
            // the reason; the receiver then stays registered.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                val file = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
                logDebug("Download success:" + file, "MMHelper")
                installApk(context, file)
                // Saving the path lets the next download call install this file directly instead
                // of downloading it again.
                Preferences.setMmFile(context, file)
            } else {
                val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                logDebug("Download not correct, status [" + status + "] reason [" + reason + "]", "MMHelper")
            }
        }
        cursor.close()
    }
}
