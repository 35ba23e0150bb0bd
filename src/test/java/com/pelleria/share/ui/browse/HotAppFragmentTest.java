/*
 * Drives the Hot share apps tab against a local HotShareServer and checks four things: the first
 * page's rows, paging on scroll until the list ends, the retry button after a failed load, and
 * what tapping an app starts. The loads finish asynchronously, so every check waits through
 * Await.until. Rows are read from the layout manager only once they are laid out.
 */
package com.pelleria.share.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelleria.share.AppScreen;
import com.pelleria.share.R;
import com.pelleria.share.log.MMHelper;
import com.pelleria.share.transfer.app.AppInfo;
import com.pelleria.share.ui.Await;
import com.pelleria.share.widget.LoadMoreStatus;
import host.HotShareServer;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HotAppFragmentTest extends AppScreen {
    {
        // Port 0 lets the server take any free port, which the retry test reads back with
        // getListeningPort. The tests expect 20 apps in all, 15 on the first page.
        server = new HotShareServer(0, 20, 20);
    }

    /** From the app's start opens Hot share, whose second tab is the apps page. */
    private HotAppFragment open() {
        return (HotAppFragment) hotShare(1);
    }

    /**
     * Returns null until the row at that position is laid out, which is why each wait checks for a
     * row before reading one.
     */
    private static View row(HotAppFragment fragment, int position) {
        return fragment.getRecyclerView().getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void firstPageShowsNamesSizesAndIcons() {
        HotAppFragment fragment = open();
        // Waits for both the 15 items and a laid-out first row, since items can be counted before
        // rows are bound.
        Await.until(() -> fragment.getAdapter().getItemCount() == 15 && row(fragment, 0) != null);
        View first = row(fragment, 0);
        assertEquals("Hot app 1", ((TextView) first.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("com.example.hot1", ((TextView) first.findViewById(R.id.tv_app_brief)).getText().toString());
        // The download count and the size are joined by " | ", with the size in megabytes to two
        // decimals.
        assertEquals("1,000+ | 1.00MB", ((TextView) first.findViewById(R.id.tv_app_size_download_num)).getText().toString());
        // the row's app keeps the package and version code the server gave
        AppInfo app = (AppInfo) first.getTag();
        assertEquals("com.example.hot1", app.getPackageName());
        assertEquals(1, app.getVersionCode());
        // The server's icons are 48 x 64; the default icon is square.
        ImageView icon = first.findViewById(R.id.iv_app_logo);
        // The height tells the server's icon from the square default: it is 64 only once the
        // loaded icon is set.
        Await.until(() -> icon.getDrawable().getIntrinsicHeight() == 64);
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheListEnds() {
        HotAppFragment fragment = open();
        Await.until(() -> fragment.getAdapter().getItemCount() == 15 && row(fragment, 0) != null);
        RecyclerView list = fragment.getRecyclerView();
        // Scrolling past the 15th item loads the next page, which brings the count to 20, the
        // last.
        list.smoothScrollToPosition(15);
        Await.until(() -> fragment.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        Await.until(() -> row(fragment, 19) != null);
        assertEquals("Hot app 20", ((TextView) row(fragment, 19).findViewById(R.id.tv_app_name)).getText().toString());
        // With all 20 loaded, the list reports END.
        assertEquals(LoadMoreStatus.END, fragment.getRecyclerView().getStatus());
    }

    @Test
    public void retryLoadsTheListOnceTheServerIsBack() throws IOException {
        // Keeps the port so the restarted server answers at the address the fragment already uses.
        int port = server.getListeningPort();
        // With the server down the first load fails, which shows the retry button over an empty
        // list.
        server.stop();
        HotAppFragment fragment = open();
        View retry = fragment.getView().findViewById(R.id.btnRetry);
        Await.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.getAdapter().getItemCount());

        server = new HotShareServer(port, 20, 20);
        server.start();
        // Retry repeats the first page's request, which is now answered.
        retry.performClick();
        Await.until(() -> fragment.getAdapter().getItemCount() == 15);
    }

    @Test
    public void tappingAnAppOpensItsStorePageOrOffersToInstallTheStore() {
        HotAppFragment fragment = open();
        Await.until(() -> fragment.getAdapter().getItemCount() == 15 && row(fragment, 0) != null);
        row(fragment, 0).performClick();
        // Robolectric by default records a started intent even when no app handles it, so the
        // first tap goes straight to the app's store page.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.hot1", intent.getDataString());
        assertEquals("com.baidu.androidstore", intent.getPackage());

        // Without the store app the install dialog downloads the store's APK from the server.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on, starting the unresolved store intent fails, so tapping the
        // second app falls back to the install dialog.
        row(fragment, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((View) ReflectionHelpers.getField(dialog, "mPositiveAction")).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, and MMHelper keeps its id so the request can be looked
        // up by it.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(MMHelper.INSTANCE.getDownloadId());
        assertEquals(server.baseUrl() + HotShareServer.STORE_APK, shadowOf(request).getUri().toString());
    }
}
