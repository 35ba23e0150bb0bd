package com.pelleria.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.pelleria.share.selectable.BaseSelectableFragment;
import com.pelleria.share.widget.SelectableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendFragmentTest {
    SendFragment page = new SendFragment();

    @Before
    public void setUp() {
        PhoneInput.fill(RuntimeEnvironment.getApplication());
    }

    void open() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(BaseFragment tab) {
        SelectableListView list = (SelectableListView) tab.getView().findViewById(R.id.grid_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((com.pelleria.share.widget.SelectableAdapter) list.getAdapter()).getItem(i).name);
        }
        return names;
    }

    @Test
    public void eachTabListsItsItems() {
        open();
        List<BaseFragment> tabs = page.getFragments();
        assertEquals(4, tabs.size());
        assertEquals(true, rows(tabs.get(0)).containsAll(List.of("Chat", "Maps")));
        assertEquals(List.of("beach.jpg", "forest.jpg"), rows(tabs.get(1)));
        assertEquals(List.of("rain.mp3", "wind.mp3"), rows(tabs.get(2)));
        assertEquals(List.of("city.mp4", "river.mp4"), rows(tabs.get(3)));
    }

    @Test
    public void searchNarrowsEveryTabAndAnEmptySearchBringsAllBack() {
        open();
        page.onQueryTextChange("r");
        List<BaseFragment> tabs = page.getFragments();
        assertEquals(List.of("forest.jpg"), rows(tabs.get(1)));
        assertEquals(List.of("rain.mp3"), rows(tabs.get(2)));
        assertEquals(List.of("river.mp4"), rows(tabs.get(3)));
        page.onQueryTextChange("");
        assertEquals(List.of("beach.jpg", "forest.jpg"), rows(tabs.get(1)));
        assertEquals(List.of("rain.mp3", "wind.mp3"), rows(tabs.get(2)));
    }

    @Test
    public void aTabWithNoMediaIsEmpty() {
        PhoneInput.ROWS.remove(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        open();
        assertEquals(List.of(), rows(page.getFragments().get(3)));
    }
}
