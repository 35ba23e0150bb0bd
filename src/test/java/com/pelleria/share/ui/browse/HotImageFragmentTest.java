/*
 * Checks the Hot share images tab against a local HotShareServer. The first page of 15 fills a
 * three-column grid and the thumbnails load. A tap starts ImagePreviewActivity with the tapped
 * position and the loaded list. After returning from the preview, scrolling loads the last page.
 */
package com.pelleria.share.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.widget.ImageView;
import com.pelleria.share.AppScreen;
import com.pelleria.share.ui.Await;
import com.pelleria.share.ui.imagepreview.ImagePreviewActivity;
import com.pelleria.share.widget.LoadMoreRecyclerView;
import com.pelleria.share.widget.LoadMoreStatus;
import host.HotShareServer;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotImageFragmentTest extends AppScreen {
    {
        server = new HotShareServer(0, 20, 20);
    }

    @Test
    public void gridFillsPageByPageAndATapOpensThePreview() {
        // Hot share's two tabs: images, then apps.
        HotImageFragment fragment = (HotImageFragment) hotShare(0);
        LoadMoreRecyclerView grid = fragment.getRecyclerView();
        // Waits for both the 15 items and a laid-out first cell before reading the grid.
        Await.until(() -> fragment.getAdapter().getItemCount() == 15 && grid.getLayoutManager().findViewByPosition(0) != null);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The server's thumbnails are 48 x 64.
        ImageView first = (ImageView) grid.getLayoutManager().findViewByPosition(0);
        Await.until(() -> first.getDrawable().getIntrinsicHeight() == 64);

        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the second cell passes position 1 together with all 15 images loaded so far.
        assertEquals(1, intent.getIntExtra("curr_pos", -1));
        assertEquals(15, ((ArrayList<?>) intent.getSerializableExtra("image_data")).size());

        // Back from the preview, scrolling to the end loads the next page, the last one.
        controller.pause().stop().restart().resume();
        grid.smoothScrollToPosition(15);
        Await.until(() -> fragment.getAdapter().getItemCount() == 20);
        assertEquals(LoadMoreStatus.END, grid.getStatus());
        // the new page's first image takes the footer's place in the grid
        Await.until(() -> grid.getLayoutManager().findViewByPosition(15) instanceof ImageView);
    }
}
