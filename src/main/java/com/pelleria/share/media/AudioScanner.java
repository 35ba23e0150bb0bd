/*
 * Lists audio files on external storage through MediaStore and keeps ScanManager's audio list
 * current. getItems runs one query that turns each row into an AppItem carrying the file path,
 * display name, size, a music icon and the mp3Mime tag. After startObserving, any change under the
 * audio content URI makes the observer query again on a new thread. It then pushes the full list
 * to ScanManager under type code 2, and ScanManager forwards it to its listeners.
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

public class AudioScanner extends MediaScanner {

    public AudioScanner(Context context) {
        super(context);
    }

    /**
     * Built with no Handler, so onChange is not posted to a Looper; each change starts its own
     * thread, so the query never runs inside the callback itself.
     */
    ContentObserver observer = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.info("FileScanner", "External Media Audio has been added, tid:" + Thread.currentThread());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List files = getItems();
                    ScanManager pf = ScanManager.getInstance(context);
                    pf.setItems(2, files);
                }
            }).start();
        };
    };

    /**
     * Returns null when the resolver gives no cursor or any exception is thrown, and an empty list
     * when the query matches no rows.
     */
    private List queryAudioFiles() {
        // Closed on every path, once the rows are read or the query failed.
        Cursor cursor = null;
        try {
            cursor = context
                    .getApplicationContext()
                    .getContentResolver()
                    .query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Audio.Media.DATA,
                                    MediaStore.Audio.Media.DISPLAY_NAME,
                                    MediaStore.Audio.Media.SIZE }, null, null,
                            null);
            if (cursor == null)
                return null;
            List apps = new LinkedList();
            for (; cursor.moveToNext();) {
                // Column indexes follow the projection order: 0 is the file path, 1 the display
                // name, 2 the size in bytes.
                String fullName = cursor.getString(0);
                String title = cursor.getString(1);
                long size = cursor.getLong(2);
                AppItem item = new AppItem(null, title);
                item.updateSize(context, size);
                item.apkPath = fullName;
                // TransferManager.sendFiles later sends this tag as the message subject and
                // classifies the file with FileCategory.getFileType.
                item.tag = FileCategory.mp3Mime;
                item.icon = context.getResources().getDrawable(
                        R.drawable.ic_music);
                apps.add(item);
            }

            return apps;
        } catch (Exception e) {
            dz.transfer.util.Logger.error(TAG,
                    (new StringBuilder("scanAudioByMedia Exception ")).append(
                            e.getMessage()).toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    @Override
    public void startObserving() {
        context.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public void stopObserving() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public List getItems() {
        return queryAudioFiles();
    }

}
