/*
 * Opens ImagePreviewActivity from the intent that tapping Hot share's first image starts, then
 * checks four things: the shown image and a swipe to the next, saving into the download folder
 * with and without external storage, and setting the wallpaper. The server's full images differ in
 * width, so a drawable's intrinsic width tells which image is shown.
 */
package com.pelleria.share.ui.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import com.mikepenz.iconics.utils.FileUtils;
import com.pelleria.share.AppScreen;
import com.pelleria.share.R;
import com.pelleria.share.transfer.app.HotImage;
import com.pelleria.share.ui.Await;
import com.pelleria.share.ui.browse.HotImageFragment;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest extends AppScreen {
    /**
     * The list the preview was started with, kept by open() so a test can derive the saved file's
     * name from an image's URL.
     */
    private ArrayList<HotImage> images;

    /** From the app's start, taps the first of the server's two images in Hot share and opens the preview it starts. */
    @SuppressWarnings("unchecked")
    private ImagePreviewActivity open() {
        RecyclerView grid = ((HotImageFragment) hotShare(0)).getRecyclerView();
        // Waits for the second cell, so at least two images are laid out before the tap.
        Await.until(() -> grid.getLayoutManager().findViewByPosition(1) != null);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        images = (ArrayList<HotImage>) intent.getSerializableExtra("image_data");
        // The started activity is only recorded, so the preview is built here from its intent and
        // taken through setup.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        // Returns only after the current page's image has loaded, so tests read the loaded image.
        Await.until(() -> preview.getCurrentFragment().isImageLoaded());
        return preview;
    }

    /** The server's full images are (200 + 10 n) pixels wide. */
    private static int shownWidth(ImagePreviewActivity preview) {
        return preview.getCurrentFragment().bigImageView.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void showsTheTappedImageAndASwipeShowsTheNext() {
        ImagePreviewActivity preview = open();
        // The first image has n = 1, so it is 200 + 10 × 1 = 210 pixels wide, and the next one is
        // 220.
        assertEquals(210, shownWidth(preview));
        assertTrue(preview.findViewById(R.id.ib_save_image).isEnabled());

        preview.viewPager.setCurrentItem(1);
        Await.until(() -> preview.getCurrentFragment().isImageLoaded());
        assertEquals(220, shownWidth(preview));
    }

    @Test
    public void saveWritesTheImageIntoDownloadsTransfer() throws Exception {
        // Mounted storage lets the save reach the download folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImagePreviewActivity preview = open();
        preview.findViewById(R.id.ib_save_image).performClick();
        // Waits for both an enabled button and a toast, the two signs here that the save has
        // finished.
        Await.until(() -> preview.findViewById(R.id.ib_save_image).isEnabled() && ShadowToast.shownToastCount() > 0);
        // The saved file is named by the MD5 of the image's download URL, followed by .jpg.
        File saved = new File(FileUtils.getDownloadDir(), FileUtils.md5(images.get(0).getDownloadUrl()) + ".jpg");
        assertTrue(saved.length() > 0);
        assertEquals(preview.getString(R.string.toast_image_saved, saved.getParent()), ShadowToast.getTextOfLatestToast());
        // a name that is taken, even one with a "%" in it, gets a number
        FileUtils.createUniqueFile(saved.getParentFile(), "50%.jpg");
        // The second call finds the name taken by the first and adds -2 before the extension.
        assertEquals("50%-2.jpg", FileUtils.createUniqueFile(saved.getParentFile(), "50%.jpg").getName());
    }

    @Test
    public void saveWithoutExternalStorageShowsTheFailure() {
        // With storage removed the save fails and shows the failure toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ImagePreviewActivity preview = open();
        preview.findViewById(R.id.ib_save_image).performClick();
        Await.until(() -> preview.findViewById(R.id.ib_save_image).isEnabled() && ShadowToast.shownToastCount() > 0);
        assertEquals(preview.getString(R.string.toast_image_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setWallpaperHandsTheImageScaledToTheScreenHeight() {
        ImagePreviewActivity preview = open();
        preview.findViewById(R.id.ib_set_wallpaper).performClick();
        // Waits for two toasts; the second and latest is the outcome checked below.
        Await.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(preview.getString(R.string.toast_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper bitmap is scaled so its height equals the screen's height in pixels.
        assertEquals(preview.getResources().getDisplayMetrics().heightPixels, wallpaper.getHeight());
    }
}
