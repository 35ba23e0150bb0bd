/*
 * Robolectric tests of the main screen, each starting the app through AppScreen and driving it as
 * a user would. They cover the drawer's entries and page switching, renaming the device, and the
 * version toast behind taps on the header icon. They also cover the Back key in its different
 * states, the reminder dialogs on start, and the send page's four media tabs with search,
 * reloading and selection.
 */
package com.pelleria.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelleria.share.log.BuildInfo;
import com.pelleria.share.settings.Preferences;
import com.pelleria.share.transfer.TransferManager;
import com.pelleria.share.ui.Await;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppScreen {
    @Test
    public void theDrawerListsThePagesInOrder() {
        start(false);
        openDrawer();
        // The first entry is the user name stored in Preferences, and the last one shows the
        // version.
        assertEquals(List.of(Preferences.getUserName(activity), "Send", "Receive", "Hot share", "Send history",
                "Receive history", "Share me", "Version 1.0"), texts(activity.findViewById(R.id.slider_layout)));
    }

    @Test
    public void pickingAnEntryShowsItsPageAndPagesAreCreatedOnce() {
        start(false);
        // Fragment 0 is the send page. Picking Send history adds one fragment, and going back to
        // Send keeps it, so the count stays 2.
        Fragment send = activity.getSupportFragmentManager().getFragments().get(0);
        openDrawer();
        pick("Send history");
        assertEquals("Send history", title());
        assertTrue(send.isHidden());
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        openDrawer();
        pick("Send");
        assertEquals("Pelleria Share", title());
        assertFalse(send.isHidden());
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void renameSavesANonEmptyNameAndRefusesAnEmptyOne() {
        start(false);
        openDrawer();
        TextView name = (TextView) activity.findViewById(R.id.txt_account_name);
        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        com.rey.material.widget.EditText edit = (com.rey.material.widget.EditText) dialog.findViewById(R.id.text_account_name);
        edit.setText("");
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // An empty name leaves the dialog open, so nothing is saved.
        assertTrue(dialog.isShowing());
        edit.setText("Ann's phone");
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        run(1000);
        assertFalse(dialog.isShowing());
        assertEquals("Ann's phone", name.getText().toString());
        assertEquals("Ann's phone", Preferences.getUserName(activity));
        // The new name also reaches the transfer client's deviceName field, which is read by
        // reflection.
        Object client = ReflectionHelpers.getField(TransferManager.getInstance(), "transferClient");
        assertEquals("Ann's phone", ReflectionHelpers.getField(client, "deviceName"));
    }

    @Test
    public void sixQuickTapsOnTheHeaderIconShowTheVersionAndFiveDoNotEvenAfterASlowRun() throws InterruptedException {
        start(false);
        View icon = ((View) activity.findViewById(R.id.txt_account_name).getParent()).findViewById(R.id.icon);
        // six taps over 3.5 s of the wall clock, which the app reads, show nothing and lock nothing out
        for (int i = 0; i < 6; i++) {
            icon.performClick();
            Thread.sleep(700);
        }
        assertNull(ShadowToast.getLatestToast());
        // This wait puts the earlier taps well behind, so the next burst starts fresh: five quick
        // taps still show nothing, and the sixth shows the version toast.
        Thread.sleep(3000);
        for (int i = 0; i < 5; i++) {
            icon.performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        icon.performClick();
        // The toast text holds BuildInfo.describe followed by ",  1.0  1", with two spaces before
        // each number.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(BuildInfo.describe(activity) + ",  1.0  1"));
    }

    @Test
    public void backClosesTheDrawerFirst() {
        start(false);
        openDrawer();
        // The drawer opens on the start side; one Back closes it without finishing the activity.
        assertTrue(drawerLayout().isDrawerOpen(android.view.Gravity.START));
        back();
        assertFalse(drawerLayout().isDrawerOpen(android.view.Gravity.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithAPanelOpenAsksAndOkClosesThePanel() {
        start(false);
        openDrawer();
        // Receive opens a panel, so Back asks to stop the transfer; after OK, the next Back
        // prompts to exit as it does on the send page.
        pick("Receive");
        back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Stop the transfer?"));
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        run(1000);
        back();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromAnotherPageReturnsToSend() {
        start(false);
        openDrawer();
        pick("Receive history");
        // Back from any other page returns to the send page, titled Pelleria Share, instead of
        // leaving the app.
        back();
        assertEquals("Pelleria Share", title());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnSendAsksForASecondBackWithinTwoSeconds() {
        start(false);
        back();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second Back comes 500 ms after the first, because back runs the looper that long,
        // which is within the two seconds allowed, so the activity finishes.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendWithNothingSelectedShowsATip() {
        start(false);
        activity.findViewById(R.id.tb_send).performClick();
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachReminderDialogShowsOnce() {
        // start(true) keeps the start dialog open. The first one is the hot-share reminder, and
        // its button opens the Hot share page.
        start(true);
        Dialog hot = ShadowDialog.getLatestDialog();
        hot.findViewById(R.id.btn_see_hot).performClick();
        run(1000);
        assertEquals("Hot share", title());

        // Starting again in the same test shows a different reminder. Its receive button opens the
        // receive panel, as the stop-transfer question on Back confirms.
        start(true);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder != hot && reminder.findViewById(R.id.btn_recv) != null);
        reminder.findViewById(R.id.btn_recv).performClick();
        run(1000);
        back();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Stop the transfer?"));

        // reset clears the last recorded dialog, so a null afterwards means the third start showed
        // none.
        ShadowDialog.reset();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSendPageShowsFourTabsEachListingItsItems() {
        start(false);
        // Checks the tab titles first, then the rows each tab lists from the content PhoneInput
        // filled.
        assertEquals(List.of("APPS", "PHOTOS", "MUSIC", "VIDEO"), texts(activity.findViewById(R.id.main_tpi)));
        assertTrue(rows(0).containsAll(List.of("Chat", "Maps")));
        assertEquals(List.of("beach.jpg", "forest.jpg"), rows(1));
        assertEquals(List.of("rain.mp3", "wind.mp3"), rows(2));
        assertEquals(List.of("city.mp4", "river.mp4"), rows(3));
        // each scan closed the cursor it read
        assertFalse(PhoneInput.CURSORS.isEmpty());
        assertTrue(PhoneInput.CURSORS.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void aTabWithNoMediaIsEmpty() {
        // Removing the video rows before start leaves the video tab, index 3, with no rows.
        PhoneInput.ROWS.remove(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        start(false);
        assertEquals(List.of(), rows(3));
    }

    private SearchView searchBox() {
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tb_search_box);
        // Expands the toolbar's search item and returns its SearchView.
        MenuItemCompat.expandActionView(search);
        return (SearchView) MenuItemCompat.getActionView(search);
    }

    @Test
    public void theSearchBoxNarrowsEveryTabAndAnEmptySearchBringsAllBack() {
        start(false);
        SearchView box = searchBox();
        // Searching for "r": forest.jpg, rain.mp3 and river.mp4 contain it, while beach.jpg,
        // wind.mp3 and city.mp4 do not.
        box.setQuery("r", false);
        assertEquals(List.of("forest.jpg"), rows(1));
        assertEquals(List.of("rain.mp3"), rows(2));
        assertEquals(List.of("river.mp4"), rows(3));
        box.setQuery("", false);
        assertEquals(List.of("beach.jpg", "forest.jpg"), rows(1));
        assertEquals(List.of("rain.mp3", "wind.mp3"), rows(2));
    }

    @Test
    public void tabsWhoseViewsAreMadeAgainStillFollowTheSearchAndNewAppsAndPhotos() {
        start(false);
        SendFragment page = (SendFragment) activity.getSupportFragmentManager().getFragments().get(0);
        FragmentManager tabs = page.getChildFragmentManager();
        // as the pager does with a page it takes off screen and brings back
        for (Object tab : page.getFragments()) {
            // commitNow runs each detach and attach at once, so every tab's view is made again
            // before the search is typed.
            tabs.beginTransaction().detach((Fragment) tab).commitNow();
            tabs.beginTransaction().attach((Fragment) tab).commitNow();
        }
        // typed while the tabs load again, then cleared
        SearchView box = searchBox();
        box.setQuery("r", false);
        // run(0) lets the reloading tabs settle; the filter must still apply to their new views.
        run(0);
        assertEquals(List.of("forest.jpg"), rows(1));
        box.setQuery("", false);

        // A new image row with its change notice, and a new app with its package-added broadcast,
        // must each refresh their tab.
        PhoneInput.row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/sea.jpg", 1024);
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        PhoneInput.app(activity, "com.example.notes", "Notes");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        // Waits until the photo tab no longer has two rows and the apps tab shows Notes; sea.jpg
        // is then listed last.
        Await.until(() -> rows(1).size() != 2 && rows(0).contains("Notes"));
        assertEquals(List.of("beach.jpg", "forest.jpg", "sea.jpg"), rows(1));
    }

    @Test
    public void selectingAcrossTabsCountsInTheTitleAndClearingRestoresIt() {
        start(false);
        // tap toggles a row's selection. The title counts across tabs, 1 item then 3 items, and
        // tapping the same three rows again clears it.
        tap(1, 0);
        assertEquals("Send (1 item)", title());
        tap(2, 1);
        tap(3, 0);
        assertEquals("Send (3 items)", title());
        tap(1, 0);
        tap(2, 1);
        tap(3, 0);
        assertEquals("Pelleria Share", title());
    }
}
