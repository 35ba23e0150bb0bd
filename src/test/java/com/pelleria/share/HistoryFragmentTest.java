/*
 * Robolectric tests for the send and receive history pages reached through the drawer. Each test
 * saves HistoryItem rows with row, which also writes a small file for the row to point at. It then
 * opens a page with open and reads it back through shown or rowView, which lay out the page's
 * RecyclerView and collect the texts of date headers and item rows. The tests check date grouping,
 * the split between sent and received rows, rows added by events while the page is open, the
 * intents a tap starts, and the long-press delete.
 */
package com.pelleria.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.pelleria.share.history.HistoryItem;
import com.pelleria.share.log.FileCategory;
import com.pelleria.share.transfer.ReceiveHistoryEvent;
import com.pelleria.share.transfer.EventBusHolder;
import com.pelleria.share.transfer.SendHistoryEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's Send / Receive history pages over rows written the way TransferEventListener writes them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest extends AppScreen {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** As TransferEventListener.createHistoryItem, then save(). */
    private HistoryItem row(String name, String mime, boolean isSender, long lastTime) throws Exception {
        // The file holds its own name, so the row's size is the name's byte count, for example 7
        // for old.jpg, and a real file exists for the tap and delete tests.
        File file = new File(app.getFilesDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(name);
        }
        HistoryItem item = new HistoryItem();
        item.lastTime = lastTime;
        item.filePath = file.getPath();
        item.mime = mime;
        // Dots become underscores, so sent.apk gives com.example.sent_apk and each row gets its
        // own package name.
        item.packageName = "com.example." + name.replace('.', '_');
        item.displayText = name;
        item.size = file.length();
        item.isSender = isSender;
        item.loadIcon(app);
        item.save();
        return item;
    }

    /** Opens the drawer and picks the page, as a user does. */
    private void open(String entry) {
        // The app is started only on the first call, so a test can switch pages within one
        // activity.
        if (activity == null)
            start(false);
        openDrawer();
        pick(entry);
    }

    /** The history page on show. */
    private View page() {
        // Pages picked earlier stay in the fragment manager but hidden, so the one that is not
        // hidden is the page on screen.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HistoryFragment && !page.isHidden())
                return page.getView();
        }
        throw new AssertionError("no history page shown");
    }

    /** The texts of the list's rows, as drawn. */
    private List<String> shown() {
        // Lets posted work, such as a list update after an event, reach the adapter before the
        // rows are read.
        run(0);
        RecyclerView list = page().findViewById(R.id.list_view);
        // An exact 480 × 4000 size gives the RecyclerView room to bind every row the tests create,
        // not only those a small screen would hold.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View date = row.findViewById(R.id.text_date);
            // Date header rows carry text_date and are marked with a leading "# "; item rows give
            // the text of their text view.
            texts.add(date != null ? "# " + ((TextView) date).getText() : ((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    private View rowView(String name) {
        // Called for its layout pass, so that the row views exist before they are searched.
        shown();
        RecyclerView list = page().findViewById(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && name.contentEquals(text.getText()))
                return list.getChildAt(i);
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void eachPageListsItsOwnRowsUnderDateHeaders() throws Exception {
        long now = System.currentTimeMillis();
        long old = now - 5 * DAY;
        // The times spread over today, yesterday and five days back, with one sent row that must
        // appear only on the send page.
        row("old.jpg", FileCategory.PHOTO, false, old);
        row("yesterday.mp3", FileCategory.AUDIO, false, now - DAY);
        row("sent.apk", FileCategory.APP, true, now - 2000);
        row("a.mp4", FileCategory.VIDEO, false, now - 1000);
        row("b.apk", FileCategory.APP, false, now);
        // Rows older than yesterday are headed by their date with the year, so the expected label
        // is formatted the same way here.
        String oldLabel = DateUtils.formatDateTime(app, old, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

        open("Receive history");
        // Rows run newest first under each header: b.apk at now comes before a.mp4 at now - 1000.
        assertEquals(List.of("# Today", "b.apk", "a.mp4", "# Yesterday", "yesterday.mp3", "# " + oldLabel, "old.jpg"), shown());
        open("Send history");
        assertEquals(List.of("# Today", "sent.apk"), shown());
    }

    @Test
    public void aNewTransferAddsARowWhileThePageIsOpen() throws Exception {
        row("first.jpg", FileCategory.PHOTO, false, System.currentTimeMillis() - 1000);
        open("Receive history");
        // The received row must appear at the top of the open receive page, and the sent row
        // posted next must not appear there.
        EventBusHolder.getInstance().post(new ReceiveHistoryEvent(row("new.mp3", FileCategory.AUDIO, false, System.currentTimeMillis())));
        EventBusHolder.getInstance().post(new SendHistoryEvent(row("sent.mp3", FileCategory.AUDIO, true, System.currentTimeMillis())));
        assertEquals(List.of("# Today", "new.mp3", "first.jpg"), shown());
    }

    @Test
    public void aTapOpensTheItemThroughItsIntent() throws Exception {
        HistoryItem photo = row("photo.jpg", FileCategory.PHOTO, false, System.currentTimeMillis() - 1000);
        HistoryItem apk = row("got.apk", FileCategory.APP, false, System.currentTimeMillis());
        open("Receive history");

        rowView("photo.jpg").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(photo.filePath)), view.getData());
        assertEquals("image/*", view.getType());

        rowView("got.apk").performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(apk.filePath)), install.getData());
        assertEquals(FileCategory.apkMime, install.getType());
    }

    @Test
    public void aConfirmedLongPressDeletesTheRowAndTheReceivedFile() throws Exception {
        HistoryItem kept = row("kept.jpg", FileCategory.PHOTO, false, System.currentTimeMillis() - 1000);
        HistoryItem gone = row("gone.jpg", FileCategory.PHOTO, false, System.currentTimeMillis());
        open("Receive history");

        assertTrue(rowView("gone.jpg").performLongClick());
        // The OK view of the confirm dialog is read from its mPositiveAction field by reflection.
        View ok = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mPositiveAction");
        ok.performClick();

        assertEquals(List.of("# Today", "kept.jpg"), shown());
        // Polls up to 500 × 10 ms = 5 s, so the check holds even if the file is deleted after the
        // click returns.
        for (int i = 0; i < 500 && new File(gone.filePath).exists(); i++)
            Thread.sleep(10);
        assertFalse(new File(gone.filePath).exists());
        assertTrue(new File(kept.filePath).exists());
        // The database row of the deleted item is gone too, while the other row's file stays.
        assertNull(new Select().from(HistoryItem.class).where("Id = ?", gone.getId()).executeSingle());
    }

    @Test
    public void anEmptyHistoryShowsTheEmptyText() throws Exception {
        open("Send history");
        // With no rows the list draws nothing and the empty text is shown instead.
        assertEquals(List.of(), shown());
        assertEquals(View.VISIBLE, page().findViewById(R.id.txt_empty).getVisibility());
    }
}
