/*
 * Lists images on external storage through MediaStore and keeps ScanManager's photo list current.
 * queryPhotoFiles maps each row to an AppItem with the file path, a file-scheme image URL,
 * center-crop scaling and the jpegMime tag. Once startObserving registers the observer, every
 * change under the images URI or its descendants triggers a new query on a new thread. The result
 * replaces ScanManager's list under type code 0 and is passed to its listeners.
 */
package com.pelleria.share.media;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pelleria.share.log.FileCategory;
import com.pelleria.share.log.Logger;
import com.pelleria.share.selectable.AppItem;


import java.util.LinkedList;
import java.util.List;

public class PhotoScanner extends MediaScanner {

    public PhotoScanner(Context context) {
        super(context);
    }

    /**
     * Has no Handler, so onChange is not posted to a Looper; the query runs on a thread started
     * per change, and a burst of changes starts one query per notification.
     */
    ContentObserver observer = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.info("FileScanner", "External Media Photo has been added, tid:" + Thread.currentThread());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List files = queryPhotoFiles();
                    ScanManager pf = ScanManager.getInstance(context);
                    pf.setItems(0, files);
                }
            }).start();
        };
    };

    /**
     * Null comes back when there is no cursor or anything throws; a query with no rows gives an
     * empty list.
     */
    final List queryPhotoFiles() {
        // Closed on every path, once the rows are read or the query failed.
        Cursor cursor = null;
        try {
            // built but never passed to the query, which has no selection
            String[] selectionArgs = new String[] { "image/jpeg" };
            cursor = context
                    .getApplicationContext()
                    .getContentResolver()
                    .query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.SIZE },
                            null, null, null);
            if (cursor == null)
                return null;
            cursor.getCount();
            List apps = new LinkedList();
            for (; cursor.moveToNext();) {
                // Indexes match the projection: 0 is the path, 1 the display name, 2 the size in
                // bytes.
                String fullName = cursor.getString(0);
                String title = cursor.getString(1);
                long size = cursor.getLong(2);
                AppItem item = new AppItem(null, title);
                item.updateSize(context, size);
                item.apkPath = fullName;
                // imageUrl is the path behind a file scheme prefix, kept apart from apkPath, which
                // holds the bare path that sendFiles transfers.
                item.imageUrl = "file:///" + fullName;
                item.scaleType = ImageView.ScaleType.CENTER_CROP;
                item.tag = FileCategory.jpegMime;
                apps.add(item);
            }

            return apps;
        } catch (Exception e) {
            dz.transfer.util.Logger.error(TAG,
                    (new StringBuilder("scanPhotoFileByMedia Exception ")).append(
                            e.getMessage()).toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    @Override
    public void startObserving() {
        // ScanManager starts observing each kind when it first loads it.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public void stopObserving() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public List getItems() {
        return queryPhotoFiles();
    }

}
