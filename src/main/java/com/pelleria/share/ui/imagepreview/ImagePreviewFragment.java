/*
 * One pager page. It shows a thumbnail from one URL, then loads a full image from a second URL
 * into a zoomable view with Universal Image Loader and shows progress as a percentage. An integer
 * loadState records the page's phase and is pushed to whichever LoadStateListener is set;
 * SaveImageTask and SetWallpaperTask also change it. The load starts in onActivityCreated and is
 * retried through setUserVisible after a failure. Saving and setting the wallpaper need the
 * decoded bitmap. releaseImages drops the views and bitmap, after which fitImage, resetZoom,
 * updateDragPosition and setUserVisible skip their view work.
 */
package com.pelleria.share.ui.imagepreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pelleria.share.R;
import com.pelleria.share.log.Logger;
import com.pelleria.share.widget.GestureImageView;
import com.pelleria.share.widget.GestureImageViewListener;

public class ImagePreviewFragment extends Fragment implements ImageLoadingListener, ImageLoadingProgressListener {
    /**
     * Shared by every page. RGB_565 with power-of-two sampling keeps large bitmaps smaller in
     * memory, and black is shown while loading, on failure and for an empty URI.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(R.color.black).showImageOnFail(R.color.black).showImageOnLoading(R.color.black).build();
    /**
     * Set only when the full image finishes loading. It is the bitmap source for saving and the
     * width source for drag panning.
     */
    BitmapDrawable bigDrawable;
    ImagePreviewListener callback;
    private TextView progressText;
    private View progressContainer;
    private int index;
    int screenWidth;
    int screenHeight;
    private ImageView thumbView;
    GestureImageView bigImageView;
    private ProgressBar loadingBar;
    private String imageUrl;
    private String bigImageUrl;
    private int saveFormat;
    FragmentActivity activity;
    LoadStateListener listener;
    /**
     * 0 means idle or failed, 1 loading, 2 loaded and 3 saving. SaveImageTask stores 2 when done
     * but reports 4. saveImage also accepts 5 and 6.
     */
    int loadState = 0;
    private boolean userVisible = false;
    private Handler handler = new Handler();

    /**
     * When the image is panned, the pager may intercept again only once the image is at an edge,
     * so a further swipe turns the page.
     */
    class BigImageGestureListener implements GestureImageViewListener {
        final ImagePreviewFragment fragment;

        BigImageGestureListener(ImagePreviewFragment imagePreviewFragment) {
            this.fragment = imagePreviewFragment;
        }

        @Override
        public void onScaleChanged(float f) {
        }

        @Override
        public void onTouched(float f, float f2) {
        }

        @Override
        public void onPositionChanged(float f, float f2) {
            this.fragment.callback.setDisallowIntercept(!this.fragment.bigImageView.isAtEdge());
        }
    }

    /**
     * Posted 500 ms after a completed load, so fitting happens after the new bitmap is laid out.
     */
    class FitImageRunnable implements Runnable {
        final ImagePreviewFragment fragment;

        FitImageRunnable(ImagePreviewFragment imagePreviewFragment) {
            this.fragment = imagePreviewFragment;
        }

        @Override
        public void run() {
            this.fragment.fitImage();
        }
    }

    private void loadThumbnail() {
        if (!TextUtils.isEmpty(this.imageUrl)) {
            ImageLoader.getInstance().displayImage(this.imageUrl, this.thumbView);
        }
    }

    private void setupGestures() {
        this.bigImageView.setEnableDoubleTap(true);
        this.bigImageView.setEnableTwoFingerTouch(true);
        this.bigImageView.setEnableTouch(true);
    }

    private void loadBigImage() {
        Logger.debug("ImagePreviewFragment", "loadBigImage:" + this.bigImageUrl);
        // Skipped while a load is already running, so repeated setUserVisible calls do not start a
        // second request. An empty URL leaves the state unchanged.
        if (!TextUtils.isEmpty(this.bigImageUrl) && this.loadState != 1) {
            this.loadState = 1;
            // shown again for a retry, as a failure hid it
            setProgressVisible(true);
            if (this.listener != null) {
                this.listener.onLoadStateChanged(this.loadState);
            }
            this.bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // This fragment is passed as both the loading and progress listener, so the onLoading
            // and onProgressUpdate callbacks below receive this request.
            ImageLoader.getInstance().displayImage(this.bigImageUrl, this.bigImageView, displayOptions, this, this);
        }
    }

    public static ImagePreviewFragment newInstance(String imageUrl, String bigImageUrl, int index) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putString("big_image_url", bigImageUrl);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void setProgressVisible(boolean b) {
        this.progressContainer.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("ImagePreviewFragment", "onCreateView:" + hashCode());
        View root = inflater.inflate(R.layout.fragment_image_preview, container, false);
        this.thumbView = (ImageView) root.findViewById(R.id.iv_image);
        this.bigImageView = (GestureImageView) root.findViewById(R.id.iv_big_image);
        this.bigImageView.setGestureImageViewListener(new BigImageGestureListener(this));
        this.loadingBar = (ProgressBar) root.findViewById(R.id.pb_big_image_loading);
        this.progressText = (TextView) root.findViewById(R.id.txtProgress);
        this.progressContainer = root.findViewById(R.id.progressContainer);
        loadThumbnail();
        setupGestures();
        return root;
    }

    /**
     * Centre x = view/2 + (xOffset/range) × (image/2 − view/2). Example: intrinsic width 2000 at
     * scale 1 in a 1000 px view gives 500 + ratio × 500, so xOffset = range puts the centre at
     * 1000, 0 puts it at 500, and −range puts it at 0. The y centre is kept.
     */
    public void updateDragPosition(int xOffset, int range) {
        if (this.bigDrawable != null && this.bigImageView != null) {
            float imageWidth = ((float) this.bigDrawable.getIntrinsicWidth()) * this.bigImageView.getScale();
            int viewWidth = this.bigImageView.getWidth();
            this.bigImageView.setPosition(((((float) xOffset) / ((float) range)) * (imageWidth / 2.0f - ((float) (viewWidth / 2)))) + ((float) (viewWidth / 2)), this.bigImageView.getCenterY());
            this.bigImageView.redraw();
        }
    }

    /**
     * The host must be a FragmentActivity implementing ImagePreviewListener; otherwise these casts
     * throw ClassCastException.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        this.callback = (ImagePreviewListener) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.imageUrl = bundle.getString("image_url");
            this.bigImageUrl = bundle.getString("big_image_url");
            this.saveFormat = bundle.getInt("save_format");
            this.index = bundle.getInt("index");
        }
        this.screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Reports the current state at once, so a newly attached activity can set its buttons without
     * waiting for the next change.
     */
    public void setListener(LoadStateListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onLoadStateChanged(this.loadState);
        }
    }

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Example: 512 of 2048 bytes gives (512/2048) × 100 = 25, shown as "25%". Progress for
        // other URLs is ignored.
        int progress = (int) ((((float) current) / ((float) total)) * 100.0f);
        if (TextUtils.equals(imageUri, this.bigImageUrl)) {
            this.progressText.setText(String.format("%d%%", new Object[]{Integer.valueOf(progress)}));
        }
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Checked against bigImageUrl so only the full-size load changes the state.
        if (TextUtils.equals(imageUri, this.bigImageUrl)) {
            this.loadState = 2;
            this.bigDrawable = new BitmapDrawable(loadedImage);
            setProgressVisible(false);
            // Once the full image is shown, the thumbnail is hidden and its drawable cleared.
            if (this.thumbView != null) {
                this.thumbView.setVisibility(View.GONE);
                this.thumbView.setImageDrawable(null);
            }
            if (this.listener != null) {
                this.listener.onLoadStateChanged(this.loadState);
            }
            // userVisible carries the activity's preview-mode flag, so the image is fitted only
            // while previewing.
            if (this.userVisible) {
                this.handler.postDelayed(new FitImageRunnable(this), 500);
            }
        }
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (TextUtils.equals(imageUri, this.bigImageUrl)) {
            this.loadState = 0;
            setProgressVisible(false);
            // Only the selected page shows a toast, so neighbouring pages that fail while off
            // screen stay quiet.
            if (this.callback.isCurrentPosition(this.index)) {
                Toast.makeText(this.activity, R.string.toast_image_load_failed, Toast.LENGTH_SHORT).show();
            }
            if (this.listener != null) {
                this.listener.onLoadStateChanged(this.loadState);
            }
        }
    }

    public void onLoadingCancelled(String imageUri, View view) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here, after onCreateView has created bigImageView and progressContainer.
        loadBigImage();
    }

    /**
     * After a failure (state 0), this retries the load when the page is selected, and any
     * exception from the retry is swallowed. In any other state, a true value fits the image.
     */
    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
        if (this.bigImageView == null) {
            return;
        }
        if (this.loadState == 0) {
            try {
                loadBigImage();
            } catch (Exception e) {
            }
        } else if (userVisible) {
            fitImage();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("ImagePreviewFragment", "onDestoryView:" + hashCode());
        releaseImages();
    }

    /**
     * Pending display tasks are cancelled before the drawables are cleared, so a late load cannot
     * write into a released view.
     */
    public void releaseImages() {
        if (this.thumbView != null) {
            ImageLoader.getInstance().cancelDisplayTask(this.thumbView);
            this.thumbView.setImageDrawable(null);
            this.thumbView.destroyDrawingCache();
        }
        this.thumbView = null;
        if (this.bigImageView != null) {
            ImageLoader.getInstance().cancelDisplayTask(this.bigImageView);
            this.bigImageView.setImageDrawable(null);
            this.bigImageView.destroyDrawingCache();
        }
        this.bigImageView = null;
        this.bigDrawable = null;
    }

    public void saveImage() {
        // Saving is allowed only with a decoded bitmap and in state 2, 5 or 6, so not while
        // loading or during another save. The file name is the MD5 of the full image URL plus
        // ".jpg".
        if (isAdded() && this.bigDrawable != null && (this.loadState == 2 || this.loadState == 5 || this.loadState == 6)) {
            new SaveImageTask(this).execute(new String[]{FileUtils.md5(this.bigImageUrl) + ".jpg"});
            return;
        }
        Toast.makeText(this.activity, getString(R.string.toast_image_save_failed), Toast.LENGTH_SHORT).show();
    }

    public void setWallpaper() {
        // Needs exactly state 2, so no wallpaper change starts during a save.
        if (isAdded() && this.bigDrawable != null && this.loadState == 2) {
            Toast.makeText(this.activity, getString(R.string.toast_setting_wallpaper), Toast.LENGTH_SHORT).show();
            new SetWallpaperTask(this).execute(new Void[]{null});
            return;
        }
        Toast.makeText(this.activity, getString(R.string.toast_set_wallpaper_failed), Toast.LENGTH_SHORT).show();
    }

    public boolean isImageLoaded() {
        // True for any state other than 0 and 1.
        return (this.loadState == 0 || this.loadState == 1) ? false : true;
    }

    public void fitImage() {
        if (this.bigImageView != null) {
            this.bigImageView.fitToScreen();
        }
    }

    public void resetZoom() {
        if (this.bigImageView != null) {
            this.bigImageView.resetScale();
        }
    }
}
