/*
 * Lists videos on external storage through MediaStore and keeps ScanManager's video list current.
 * Each matching row becomes an AppItem with the file path, a file-scheme image URL, a video icon
 * and the mp4Mime tag. After startObserving, a change under the video content URI makes the
 * observer query again on a new thread. It hands the whole list to ScanManager under type code 1,
 * and ScanManager notifies its listeners.
 */
package com.pelleria.share.media;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelleria.share.R;
import com.pelleria.share.log.FileCategory;
import com.pelleria.share.log.Logger;
import com.pelleria.share.selectable.AppItem;


import java.util.LinkedList;
import java.util.List;

public class VideoScanner extends MediaScanner {

    public VideoScanner(Context context) {
        super(context);
    }

    /**
     * Without a Handler, onChange is not posted to a Looper; each notification starts one new
     * thread that reruns getItems.
     */
    ContentObserver observer = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.info("FileScanner", "External Media Video has been added, tid:" + Thread.currentThread());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List files = getItems();
                    ScanManager pf = ScanManager.getInstance(context);
                    pf.setItems(1, files);
                }
            }).start();
        };
    };

    /**
     * Null means no cursor or a caught exception; an empty list means nothing matched.
     */
    private List queryVideoFiles() {
        // Closed on every path, once the rows are read or the query failed.
        Cursor cursor = null;
        try {
            // The selection keeps rows whose mime_type starts with video, e.g. video/mp4 or
            // video/3gpp; the projection fixes column 0 as the path, 1 as the display name and 2
            // as the byte size.
            cursor = context
                    .getApplicationContext()
                    .getContentResolver()
                    .query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Video.Media.DATA,
                                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE },
                            "mime_type like \"video%\"", null, null);
            if (cursor == null)
                return null;
            List apps = new LinkedList();
            for (; cursor.moveToNext();) {
                String fullName = cursor.getString(0);
                String title = cursor.getString(1);
                long size = cursor.getLong(2);
                AppItem item = new AppItem(null, title);
                item.updateSize(context, size);
                item.apkPath = fullName;
                item.imageUrl = "file:///" + fullName;
                item.icon = context.getResources().getDrawable(
                        R.drawable.ic_video);
                // All rows share the mp4Mime tag, which sendFiles sends as the subject and
                // classifies with FileCategory.
                item.tag = FileCategory.mp4Mime;
                apps.add(item);
            }

            return apps;
        } catch (Exception e) {
            dz.transfer.util.Logger.error(TAG,
                    (new StringBuilder("scanVideoByMedia Exception ")).append(
                            e.getMessage()).toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    @Override
    public void startObserving() {
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public void stopObserving() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public List getItems() {
        return queryVideoFiles();
    }

}
