package com.pelleria.share.ui.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import com.mikepenz.iconics.utils.a_2;
import com.pelleria.share.R;
import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.transfer.app.AppSummary;
import com.pelleria.share.transfer.app.ImageApi;
import com.pelleria.share.transfer.app.LoadMoreContext;
import com.pelleria.share.ui.Await;
import host.HotShareServer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    private HotShareServer server;
    private final ArrayList<AppSummary> images = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = new HotShareServer(0, 0, 2);
        server.start();
        DeviceIds.serverBase = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
        DeviceIds.serverBase = null;
    }

    /** Opens the preview of the server's two images at the first, as the hot images page does. */
    private ImagePreviewActivity open() {
        ImageApi.INSTANCE.fetchTopDownloads(new LoadMoreContext(), (success, page) -> {
            images.addAll(page);
            return Unit.INSTANCE;
        });
        Await.until(() -> images.size() == 2);
        Activity page = Robolectric.setupActivity(Activity.class);
        ImagePreviewActivity.start(page, new ArrayList<>(images), 0);
        Intent intent = shadowOf(page).getNextStartedActivity();
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        Await.until(() -> activity.getCurrentFragment().isImageLoaded());
        return activity;
    }

    /** The server's full images are (200 + 10 n) pixels wide. */
    private static int shownWidth(ImagePreviewActivity activity) {
        return activity.getCurrentFragment().bigImageView.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void showsTheTappedImageAndASwipeShowsTheNext() {
        ImagePreviewActivity activity = open();
        assertEquals(210, shownWidth(activity));
        assertTrue(activity.findViewById(R.id.ib_save_image).isEnabled());

        activity.viewPager.setCurrentItem(1);
        Await.until(() -> activity.getCurrentFragment().isImageLoaded());
        assertEquals(220, shownWidth(activity));
    }

    @Test
    public void saveWritesTheImageIntoDownloadsTransfer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImagePreviewActivity activity = open();
        activity.findViewById(R.id.ib_save_image).performClick();
        Await.until(() -> activity.findViewById(R.id.ib_save_image).isEnabled() && ShadowToast.shownToastCount() > 0);
        File saved = new File(a_2.a(), a_2.a(images.get(0).getDownloadUrl()) + ".jpg");
        assertTrue(saved.length() > 0);
        assertEquals(activity.getString(R.string.toast_image_saved, saved.getParent()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutExternalStorageShowsTheFailure() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ImagePreviewActivity activity = open();
        activity.findViewById(R.id.ib_save_image).performClick();
        Await.until(() -> activity.findViewById(R.id.ib_save_image).isEnabled() && ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.toast_image_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setWallpaperHandsTheImageScaledToTheScreenHeight() {
        ImagePreviewActivity activity = open();
        activity.findViewById(R.id.ib_set_wallpaper).performClick();
        Await.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.toast_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, wallpaper.getHeight());
    }
}
