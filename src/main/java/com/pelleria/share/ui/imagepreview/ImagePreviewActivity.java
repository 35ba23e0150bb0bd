/*
 * A full-screen pager for browsing a list of images passed in the launching intent. It has buttons
 * to save the current image, set it as wallpaper, or enter a launcher preview mode that hides the
 * action bar and shows a touchable cover. On each page change it moves its LoadStateListener
 * registration to the newly selected fragment, and it enables or disables buttons from the
 * load-state codes that fragment reports. Fragments call back through ImagePreviewListener to stop
 * pager touch interception while an image is panned and to ask whether they are the current page.
 */
package com.pelleria.share.ui.imagepreview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleria.share.R;
import com.pelleria.share.stats.Analytics;
import com.pelleria.share.log.Logger;
import com.pelleria.share.widget.DragHandleListener;
import com.pelleria.share.widget.DragHandleView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ImagePreviewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ImagePreviewListener, LoadStateListener {
    ImagePagerAdapter pagerAdapter;
    ViewPager viewPager;
    private ArrayList imageList;
    /**
     * Index of the page treated as current. It is updated in onPageSelected only after
     * switchFragment has used the old value, and fragments read it through isCurrentPosition.
     */
    int currentPosition;
    private LinearLayout indexerLayout;
    ImageButton saveButton;
    private ImageButton wallpaperButton;
    private LinearLayout actionLayout;
    private TextView saveText;
    private TextView wallpaperText;
    private int indexerSize;
    private ImageButton backButton;
    private ImageButton previewButton;
    private TextView previewText;
    private View saveButtonContainer;
    private Button coverWallpaperButton;
    private View previewCover;
    /**
     * True while the preview cover is shown. It changes how states 2 and 6 are handled and what
     * the back key does.
     */
    private boolean launcherPreviewMode;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Handler handler = new Handler();
    private DisplayMetrics displayMetrics;
    DragHandleListener dragListener = new HandleMoveListener(this);
    private DragHandleView dragHandle;
    private boolean isDragEnabled = false;

    /**
     * Stops pager interception for the length of a drag so the drag does not turn the page, and
     * passes each handle move to the current fragment to pan its image.
     */
    class HandleMoveListener implements DragHandleListener {
        final ImagePreviewActivity activity;

        HandleMoveListener(ImagePreviewActivity imagePreviewActivity) {
            this.activity = imagePreviewActivity;
        }

        @Override
        public void onDragEnd() {
            this.activity.setDisallowIntercept(false);
        }

        @Override
        public void onDragStart() {
            this.activity.setDisallowIntercept(true);
        }

        @Override
        public void onHandleMoved(int i, int i2) {
            // getItem returns the cached fragment for this position, or creates and caches one if
            // none exists.
            ImagePreviewFragment d = (ImagePreviewFragment) this.activity.pagerAdapter.getItem(this.activity.currentPosition);
            if (d != null) {
                d.updateDragPosition(i, i2);
            }
        }
    }

    /**
     * Posted by saveImage to make the save button clickable again one second after a save request.
     */
    class EnableSaveRunnable implements Runnable {
        final ImagePreviewActivity activity;

        EnableSaveRunnable(ImagePreviewActivity imagePreviewActivity) {
            this.activity = imagePreviewActivity;
        }

        @Override
        public void run() {
            this.activity.saveButton.setClickable(true);
        }
    }

    /**
     * Writes the position and list under the keys parseIntent reads. A bundle passed in is changed
     * in place. The list travels through putSerializable, so its items must be Serializable too.
     */
    public static void start(Context context, int i, ArrayList arrayList, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("curr_pos", i);
        bundle.putSerializable("image_data", arrayList);
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context, ArrayList arrayList, int i) {
        start(context, i, arrayList, null);
    }

    /**
     * A null intent or missing extras leave currentPosition and imageList unchanged. A missing
     * position reads as 0.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.currentPosition = extras.getInt("curr_pos", 0);
                this.imageList = (ArrayList) extras.getSerializable("image_data");
            }
        }
    }

    private void initViews() {
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.indexerSize = getResources().getDimensionPixelSize(R.dimen.dimen_image_indexer_size);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager_app_images);
        this.viewPager.setOnPageChangeListener(this);
        // Keeps one page on each side alive, so neighbouring fragments start loading their full
        // images before they are shown.
        this.viewPager.setOffscreenPageLimit(1);
        this.indexerLayout = (LinearLayout) findViewById(R.id.ll_images_indexer);
        this.actionLayout = (LinearLayout) findViewById(R.id.fl_image_action_layout);
        this.saveButton = (ImageButton) findViewById(R.id.ib_save_image);
        this.wallpaperButton = (ImageButton) findViewById(R.id.ib_set_wallpaper);
        this.backButton = (ImageButton) findViewById(R.id.ib_back);
        this.backButton.setOnClickListener(this);
        this.saveText = (TextView) findViewById(R.id.txt_save_image);
        this.wallpaperText = (TextView) findViewById(R.id.txt_set_wallpaper);
        this.previewButton = (ImageButton) findViewById(R.id.ib_preview);
        this.previewCover = findViewById(R.id.image_preview_cover);
        findViewById(R.id.ib_back_new).setOnClickListener(this);
        this.previewText = (TextView) findViewById(R.id.txt_preview);
        this.coverWallpaperButton = (Button) findViewById(R.id.btn_set_wallpaper_cover);
        this.saveButtonContainer = findViewById(R.id.save_button_container);
        this.previewButton.setOnClickListener(this);
        this.coverWallpaperButton.setOnClickListener(this);
        this.previewCover.setOnTouchListener(new PreviewTouchListener(this));
        // The pager is set up before the handle is looked up, so setupPager's listener
        // registration can run setDragHandleVisible while dragHandle is still null, and that call
        // skips it.
        setupPager();
        this.dragHandle = (DragHandleView) findViewById(R.id.handleView);
        this.dragHandle.setOnHandleMoveListener(this.dragListener);
        setDragHandleVisible(false);
    }

    private void setupPager() {
        // An empty or null list builds no adapter and leaves the action buttons without click
        // listeners.
        if (this.imageList != null && this.imageList.size() > 0) {
            this.pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), this.imageList);
            this.viewPager.setAdapter(this.pagerAdapter);
            // Registering with the starting page's fragment makes it report its current load state
            // at once, because setListener calls back immediately.
            this.viewPager.setCurrentItem(this.currentPosition);
            ((ImagePreviewFragment) this.pagerAdapter.getItem(this.currentPosition)).setListener(this);
            this.indexerLayout.setVisibility(View.GONE);
            this.actionLayout.setVisibility(View.VISIBLE);
            this.saveButton.setVisibility(View.VISIBLE);
            this.saveButton.setOnClickListener(this);
            this.wallpaperButton.setOnClickListener(this);
            this.backButton.setVisibility(View.GONE);
        }
    }

    /**
     * In preview mode, the cover's wallpaper button is shown only when the current fragment
     * reports a state other than 0 or 1. Outside preview mode the button is left as it is.
     */
    private void updateCoverButton() {
        if (this.launcherPreviewMode) {
            ImagePreviewFragment d = (ImagePreviewFragment) this.pagerAdapter.getItem(this.currentPosition);
            this.coverWallpaperButton.setVisibility(d.isImageLoaded() ? View.VISIBLE : View.GONE);
        }
    }

    private void saveImage() {
        ((ImagePreviewFragment) this.pagerAdapter.getItem(this.viewPager.getCurrentItem())).saveImage();
        // The save button stays unclickable for 1000 ms so quick repeated taps do not start
        // several saves; EnableSaveRunnable restores it.
        this.saveButton.setClickable(false);
        this.handler.postDelayed(new EnableSaveRunnable(this), 1000);
        Analytics.statSimpleEvent("download_image");
    }

    /**
     * Must run before currentPosition changes, because it detaches the activity from the old page
     * at currentPosition. It then attaches to page i, which reports its state at once, and passes
     * preview mode as that page's visible flag so the page retries a failed load or fits its
     * image.
     */
    private void switchFragment(int i) {
        ((ImagePreviewFragment) this.pagerAdapter.getItem(this.currentPosition)).setListener(null);
        ImagePreviewFragment d = (ImagePreviewFragment) this.pagerAdapter.getItem(i);
        d.setListener(this);
        d.setUserVisible(this.launcherPreviewMode);
    }

    private void setWallpaper() {
        ((ImagePreviewFragment) this.pagerAdapter.getItem(this.viewPager.getCurrentItem())).setWallpaper();
        Analytics.statSimpleEvent("set_wallpaper");
    }

    public ImagePreviewFragment getCurrentFragment() {
        return (ImagePreviewFragment) this.pagerAdapter.getItem(this.viewPager.getCurrentItem());
    }

    /**
     * The listener is moved first and the position updated second, so updateCoverButton then reads
     * the new page's state.
     */
    public void onPageSelected(int i) {
        switchFragment(i);
        this.currentPosition = i;
        updateCoverButton();
        Analytics.statSimpleEvent("view_image");
    }

    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void setDisallowIntercept(boolean z) {
        // While true, the pager skips its own interception of child touches, so the image keeps
        // the gesture. Android clears this flag at the next down event.
        this.viewPager.requestDisallowInterceptTouchEvent(z);
    }

    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Entering preview mode fits the image and hides the drag handle. Leaving it resets the zoom
     * and asks to show the handle once the image is loaded. In both cases the cover slides in or
     * out.
     */
    public void setLauncherPreviewMode(boolean z) {
        Logger.debug("ImagePreviewActivity", "setLauncherPreviewMode:" + z);
        this.actionLayout.setVisibility(z ? View.GONE : View.VISIBLE);
        this.previewCover.setVisibility(z ? View.VISIBLE : View.GONE);
        this.launcherPreviewMode = z;
        ImagePreviewFragment d = getCurrentFragment();
        if (z) {
            d.fitImage();
            setDragHandleVisible(false);
            updateCoverButton();
        } else {
            d.resetZoom();
            if (d.isImageLoaded()) {
                Logger.debug("ImagePreviewActivity", "imageLoaded show drag");
                setDragHandleVisible(true);
            }
        }
        Animation animation;
        if (z) {
            // Each animation is loaded on first use and then reused on later toggles.
            if (this.slideInAnimation == null) {
                this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_in);
            }
            animation = this.slideInAnimation;
        } else {
            if (this.slideOutAnimation == null) {
                this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_out);
            }
            animation = this.slideOutAnimation;
        }
        this.previewCover.startAnimation(animation);
    }

    public void setSaveButtonsEnabled(boolean z) {
        this.saveButton.setEnabled(z);
        this.saveText.setEnabled(z);
    }

    @Override
    public boolean isCurrentPosition(int i) {
        return this.currentPosition == i;
    }

    // States: 0 idle or failed, 1 loading, 2 loaded, 3 saving, 4 save finished, 5 and 6 wallpaper in progress and done.
    @Override
    public void onLoadStateChanged(int i) {
        switch (i) {
            case 0:
                setAllButtonsEnabled(false);
                setDragHandleVisible(false);
                break;
            case 1:
                setAllButtonsEnabled(false);
                setDragHandleVisible(false);
                break;
            // Loaded: all buttons are enabled. The drag handle is requested only outside preview
            // mode, where the action layout is visible.
            case 2:
                if (!this.launcherPreviewMode) {
                    setDragHandleVisible(true);
                }
                setAllButtonsEnabled(true);
                break;
            case 3:
                setSaveButtonsEnabled(false);
                break;
            case 4:
                setSaveButtonsEnabled(true);
                break;
            case 5:
                setWallpaperButtonsEnabled(false);
                break;
            // A finished wallpaper change while previewing also leaves preview mode, which brings
            // back the action layout.
            case 6:
                setWallpaperButtonsEnabled(true);
                if (this.launcherPreviewMode) {
                    setLauncherPreviewMode(false);
                    break;
                }
                break;
            default:
                break;
        }
        // Runs for every state, so the cover's wallpaper button follows whether the image is
        // loaded.
        updateCoverButton();
    }

    public void setWallpaperButtonsEnabled(boolean z) {
        this.wallpaperButton.setEnabled(z);
        this.wallpaperText.setEnabled(z);
    }

    public void setPreviewButtonsEnabled(boolean z) {
        this.previewButton.setEnabled(z);
        this.previewText.setEnabled(z);
    }

    public void setAllButtonsEnabled(boolean z) {
        setSaveButtonsEnabled(z);
        setWallpaperButtonsEnabled(z);
        setPreviewButtonsEnabled(z);
    }

    // The handle stays hidden whatever state is requested.
    public void setDragHandleVisible(boolean z) {
        Logger.debug("ImagePreviewActivity", "setDragHandleVisible:" + z);
        if (this.dragHandle != null) {
            this.dragHandle.setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        // Clicks that arrive while the drag handle is being dragged are dropped, so panning cannot
        // trigger save, wallpaper or back.
        if (this.dragHandle.isDragging()) {
            Logger.debug("ImagePreviewActivity", view + " clicked, but user using DragHandle, do not handle click event");
            return;
        }
        switch (view.getId()) {
            case R.id.ib_back:
            case R.id.ib_back_new:
                finish();
                return;
            case R.id.ib_save_image:
                saveImage();
                return;
            case R.id.btn_set_wallpaper_cover:
            case R.id.ib_set_wallpaper:
                setWallpaper();
                return;
            case R.id.ib_preview:
                // The preview button itself stays visible; only the action layout is hidden and
                // the cover shown.
                setLauncherPreviewMode(true);
                return;
            default:
                return;
        }
    }

    /**
     * Window features and flags are set before super.onCreate and setContentView, because
     * requestWindowFeature must come before any content is added. initViews runs after parseIntent
     * because setupPager needs imageList.
     */
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(getLayoutInflater().inflate(R.layout.activity_image_preview, null));
        parseIntent(getIntent());
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.pagerAdapter != null) {
            // releaseAll frees every cached fragment's images and clears the image list the
            // activity shares with the adapter.
            this.pagerAdapter.releaseAll();
        }
        this.pagerAdapter = null;
        this.viewPager = null;
    }

    /**
     * Back first leaves preview mode and only finishes the activity from the normal view. In both
     * cases the key is consumed by returning true.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            if (this.launcherPreviewMode) {
                setLauncherPreviewMode(false);
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(i, keyEvent);
        }
        return true;
    }

    /**
     * A new intent replaces the position and list and, if the list is non-empty, builds a new
     * adapter for the pager.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        setupPager();
    }
}
