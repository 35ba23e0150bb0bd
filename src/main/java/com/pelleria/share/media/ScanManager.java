/*
 * Caches photo, video and audio lists under the codes 0, 1 and 2 and tells listeners when they
 * change. The first getItems call for a kind builds its scanner, runs the query, starts observing
 * and keeps the scanner so stopAll can unregister it. Later calls return the cached list, which
 * scanner threads replace through setItems before listeners are notified.
 */
package com.pelleria.share.media;

import android.content.Context;

import com.pelleria.share.log.UiUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScanManager {
    private static final String TAG = ScanManager.class.getSimpleName();
    private static ScanManager instance;
    private Context context;
    private List photos;
    private List videos;
    private List audio;
    private List scanners = new LinkedList();
    List listeners = new ArrayList();

    public ScanManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's Context is used; later callers get the same instance whatever they
     * pass.
     */
    public static ScanManager getInstance(Context context) {
        if (instance == null)
            synchronized(ScanManager.class) {
                if (instance == null)
                    instance = new ScanManager(context);
            }
        return instance;
    }

    private List getPhotos() {
        if (photos == null) {
            photos = new ArrayList();
            PhotoScanner scanner = new PhotoScanner(context);
            // A null query result leaves photos null, so a later call runs this whole block again.
            photos = scanner.getItems();
            scanner.startObserving();
            scanners.add(scanner);
        }
        return photos;
    }

    private List getVideos() {
        if (videos == null) {
            videos = new ArrayList();
            VideoScanner scanner = new VideoScanner(context);
            videos = scanner.getItems();
            scanner.startObserving();
            scanners.add(scanner);
        }
        return videos;
    }

    private List getAudio() {
        if (audio == null) {
            audio = new ArrayList();
            AudioScanner scanner = new AudioScanner(context);
            audio = scanner.getItems();
            scanner.startObserving();
            scanners.add(scanner);
        }
        return audio;
    }

    /**
     * Codes outside 0 to 2 fall through the switch and return null.
     */
    public List getItems(int type, boolean includeFolder) {
        switch (type) {
            case 0:
                return getPhotos();
            case 1:
                return getVideos();
            case 2:
                return getAudio();
        }
        return null;
    }
    
    /**
     * Unregisters observers only; the cached lists and the listeners are kept.
     */
    public void stopAll() {
        if (scanners != null) {
            for (MediaScanner scanner : (List<MediaScanner>) scanners) {
                scanner.stopObserving();
            }
        }
    }

    /**
     * Stores the list first, then notifies; the Runnable posted with zero delay passes every
     * listener the same type code and list object that was stored.
     */
    public void setItems(final int type,final List items) {
        if (type == 2) {
            audio = items;
        } else if (type == 1) {
            videos = items;
        } else if (type == 0) {
            photos = items;
        }
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (ScanListener listener : (List<ScanListener>) listeners) {
                        listener.onItemsChanged(type, items);
                    }
                }
            }
        }, 0L);
    }

    public void addListener(ScanListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }
}
