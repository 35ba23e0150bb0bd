/*
 * Shows a dialog that starts hotspot sharing through HotspotShare and then shows the SSID, the
 * download address and a QR code for it. `onCreateView` hides the content and calls
 * `requestShareInfo`. Its callback builds the QR bitmap, then posts the view updates through
 * AsyncTaskRunner. On failure, the status text becomes a tap target that calls `requestShareInfo`
 * again. The back key must be pressed twice to close the dialog; closing it schedules
 * `releaseResources`, which stops sharing and recycles the bitmap stored in `qrBitmap`.
 */
package com.pelleria.share

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.pelleria.share.log.HotspotShare
import dz.http.ext.AsyncTaskRunner
import dz.http.ext.ToastUtils

class ShareMeDialog : DialogFragment() {
    var statusView: TextView? = null
        private set
    var qrImageView: ImageView? = null
        private set
    var orLabel: TextView? = null
        private set
    var addressView: TextView? = null
        private set
    var scanTipView: TextView? = null
        private set
    /**
     * Starts at 0, so on the first press the time difference is the whole epoch time in
     * milliseconds. That is far above 2000, so the first press always shows the toast.
     */
    var lastBackPressTime: Long = 0
    var qrBitmap: Bitmap? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With no title and touches outside ignored, the back-key handler below is the only way to
        // close the dialog from this code.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                val currTime = System.currentTimeMillis()
                // Example: presses at 10,000 and 11,500 ms give 1,500, so the dialog closes. A
                // press at 12,500 after one at 10,000 gives 2,500, which shows the toast and
                // resets the timestamp. A difference of 0 does not close the dialog.
                val diff = currTime - lastBackPressTime
                // A second back press within two seconds closes the dialog
                if (diff in 1L..2000L) {
                    dismiss()
                    // Stopping the share and recycling the bitmap run 200 ms after `dismiss`
                    // rather than inside the key handler.
                    AsyncTaskRunner.instance.postDelayed(200L) { releaseResources() }
                } else {
                    ToastUtils.showToast(resources.getString(R.string.share_me_cancel), activity)
                    lastBackPressTime = System.currentTimeMillis()
                }
                // Returning true consumes the back key, so the dialog's default cancel does not
                // close it on the first press.
                return@OnKeyListener true
            }
            false
        })
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.share_me, container, false)
        statusView = view.findViewById<TextView>(R.id.txtStatus)
        addressView = view.findViewById<TextView>(R.id.txtAddr)
        orLabel = view.findViewById<TextView>(R.id.txtOr)
        scanTipView = view.findViewById<TextView>(R.id.txtScanTip)
        qrImageView = view.findViewById<ImageView>(R.id.imgCode)
        // The QR code, address and tip stay hidden until the share callback reports success.
        setContentVisible(false)
        requestShareInfo()
        return view
    }

    fun setContentVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        qrImageView?.setVisibility(visibility)
        orLabel?.setVisibility(visibility)
        addressView?.setVisibility(visibility)
        scanTipView?.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    fun requestShareInfo() {
        // Removes any retry listener left from a failure, so taps while the share is being
        // prepared do not start another request.
        statusView?.setOnClickListener(null)
        statusView?.setText(R.string.share_me_prepare)
        HotspotShare.INSTANCE.startShare(activity) { success, ssid, addr ->
            run {
                // The QR code is built from the address with ".apk" changed to "_qr.apk"; the
                // shown address keeps the original text. A failure has no address to encode.
                qrBitmap = if (success) createQrBitmap(addr.replace(".apk", "_qr.apk")) else null
                // The bitmap is encoded in the callback itself; only the view updates are posted
                // through AsyncTaskRunner.
                AsyncTaskRunner.instance.post {
                    if (success) {
                        statusView?.let {
                            it.text = "${activity.getString(R.string.share_me_invite)} $ssid"
                        }
                        scanTipView?.let {
                            it.setText(R.string.share_me_scan_barcode)
                        }
                        orLabel?.let {
                            it.setText(R.string.share_me_or)
                        }
                        addressView?.let {
                            it.setText(addr)
                        }
                        qrImageView?.let {
                            it.setImageBitmap(qrBitmap)
                        }
                        setContentVisible(true)
                    } else {
                        statusView?.setText(R.string.share_me_retry)
                        // After a failure, tapping the status text restarts the whole request, and
                        // that request clears this listener again.
                        statusView?.setOnClickListener {
                            requestShareInfo()
                        }
                    }
                }
            }

        }
    }

    fun releaseResources() {
        HotspotShare.INSTANCE.stopShare()
        qrBitmap?.recycle()
    }

    fun createQrBitmap(text: String): Bitmap {
        val qrCodeWriter = MultiFormatWriter()
        // Encodes the text as a 400 by 400 matrix, and the loops below copy each cell one to one
        // into pixels.
        val bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // RGB_565 has no alpha channel, which is enough for a pure black and white image.
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.RGB_565)
        for (x in 0..399) {
            for (y in 0..399) {
                bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    override fun onStart() {
        // Sizes the window to its content and makes its background transparent, so only the
        // inflated layout's own drawing shows.
        val params = dialog.window!!.attributes
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = params
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onStart()
    }

}
