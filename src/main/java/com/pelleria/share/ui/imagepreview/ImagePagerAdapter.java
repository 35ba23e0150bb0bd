/*
 * Supplies ViewPager pages as ImagePreviewFragment instances built from a list of HotImage items.
 * Each fragment is cached by position in a SparseArray, so repeated getItem calls for one position
 * return the same object. destroyItem and releaseAll free a fragment's images and drop it from the
 * cache. The pager's state saving and restoring are turned off.
 */
package com.pelleria.share.ui.imagepreview;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pelleria.share.transfer.app.HotImage;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The caller's list, stored without copying, so clearing it in releaseAll also empties the
     * list the caller holds.
     */
    private ArrayList imageItems;
    /**
     * Position-keyed cache. The activity calls getItem itself to reach the current page, and this
     * cache makes those calls return the live fragment rather than a new one.
     */
    private final SparseArray fragments;

    public ImagePagerAdapter(FragmentManager fm, ArrayList imageList) {
        super(fm);
        this.imageItems = imageList;
        this.fragments = new SparseArray<>();
    }

    /**
     * Returns the cached fragment, or creates one from the item's icon URL (thumbnail) and
     * download URL (full image). Items must be HotImage.
     */
    public Fragment getItem(int position) {
        ImagePreviewFragment imagePreviewFragment = (ImagePreviewFragment) this.fragments.get(position);
        if (imagePreviewFragment != null) {
            return imagePreviewFragment;
        }
        HotImage info = (HotImage) this.imageItems.get(position);
        imagePreviewFragment = ImagePreviewFragment.newInstance(info.getIconUrl(), info.getDownloadUrl(), position);
        this.fragments.put(position, imagePreviewFragment);
        return imagePreviewFragment;
    }

    public int getCount() {
        return this.imageItems == null ? 0 : this.imageItems.size();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        ImagePreviewFragment fragment = (ImagePreviewFragment) object;
        fragment.releaseImages();
        // With the entry gone, a later getItem for this position builds a fresh fragment.
        this.fragments.delete(position);
    }

    /**
     * Every cached fragment releases its images before the cache and the shared item list are
     * emptied, so getCount returns 0 afterwards.
     */
    public void releaseAll() {
        if (this.fragments.size() > 0) {
            int size = this.fragments.size();
            for (int i = 0; i < size; i++) {
                ImagePreviewFragment imagePreviewFragment = (ImagePreviewFragment) this.fragments.valueAt(i);
                if (imagePreviewFragment != null) {
                    imagePreviewFragment.releaseImages();
                }
            }
            this.fragments.clear();
        }
        if (this.imageItems != null) {
            this.imageItems.clear();
        }
        try {
            finalize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returning null here, while restoreState ignores its input, means no page state is kept
     * across recreation.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
