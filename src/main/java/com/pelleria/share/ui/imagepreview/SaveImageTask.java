/*
 * Writes the fragment's full-size bitmap as a JPEG at quality 100 into the download directory on a
 * background thread. It then asks the media scanner to index the file and shows a toast with the
 * result. Before running, it sets loadState to 3 and reports it, so the activity disables the save
 * buttons. When done, it stores 2 and reports 4, which enables them again.
 */
package com.pelleria.share.ui.imagepreview;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mikepenz.iconics.utils.FileUtils;
import com.pelleria.share.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

class SaveImageTask extends AsyncTask {
    private File savedFile;
    final ImagePreviewFragment fragment;

    SaveImageTask(ImagePreviewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns false when the directory is missing and cannot be created, when no unique file is
     * produced, or on any exception. fileName[0] is the name built in saveImage.
     */
    protected Boolean saveToFile(String... fileName) {
        try {
            File saveDir = FileUtils.getDownloadDir();
            if (saveDir == null || !(saveDir.isDirectory() || saveDir.mkdirs())) {
                return Boolean.valueOf(false);
            }
            this.savedFile = FileUtils.createUniqueFile(saveDir, fileName[0]);
            if (this.savedFile == null) {
                return Boolean.valueOf(false);
            }
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // The finally block closes the stream even when compress or flush throws.
            OutputStream out = new FileOutputStream(this.savedFile);
            try {
                boolean success = this.fragment.bigDrawable.getBitmap().compress(format, 100, out);
                out.flush();
                return Boolean.valueOf(success);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            return Boolean.valueOf(false);
        }
    }

    protected void onSaveResult(Boolean result) {
        super.onPostExecute(result);
        // All UI work is skipped once the fragment is no longer added. In that case loadState also
        // stays at 3.
        if (this.fragment.isAdded()) {
            if (result.booleanValue()) {
                MediaScannerConnection.scanFile(this.fragment.activity, new String[]{this.savedFile.getAbsolutePath()}, null, null);
                Toast.makeText(this.fragment.activity, this.fragment.getString(R.string.toast_image_saved, this.savedFile.getParent()), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.fragment.activity, this.fragment.getString(R.string.toast_image_save_failed), Toast.LENGTH_SHORT).show();
            }
            this.fragment.loadState = 2;
            if (this.fragment.listener != null) {
                this.fragment.listener.onLoadStateChanged(4);
            }
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.fragment.loadState = 3;
        if (this.fragment.listener != null) {
            this.fragment.listener.onLoadStateChanged(this.fragment.loadState);
        }
    }

    /**
     * The raw AsyncTask parameters are the String array passed by saveImage.
     */
    protected Object doInBackground(Object[] params) {
        return saveToFile((String[]) params);
    }

    protected void onPostExecute(Object result) {
        onSaveResult((Boolean) result);
    }
}
