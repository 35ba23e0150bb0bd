package com.pelleria.share;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.widget.SelectableAdapter;

import host.HotShareServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as its user runs it: the phone's apps and media, the hot-share server stand-in, and
 * the app started from its launcher and driven through the main screen's toolbar, drawer and Back.
 */
public abstract class AppScreen {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, started and
     * stopped around it.
     */
    protected HotShareServer server = new HotShareServer(0, 2, 2);

    @Before
    public void setUpPhone() throws Exception {
        // Runs before the app starts, so the first scan reads this test's apps and media and not
        // rows left by an earlier test.
        PhoneInput.fill(RuntimeEnvironment.getApplication());
        // The phone's clock (Robolectric's starts in 1970) reads the wall clock, as the app's
        // own classes do.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server.start();
        // The app's requests go to this server for the test; tearDown sets the address back to
        // null.
        DeviceIds.serverBase = server.baseUrl();
    }

    @After
    public void tearDownPhone() {
        // The server stops before the address is cleared, so nothing picks up a null base while
        // the server is still serving.
        server.stop();
        DeviceIds.serverBase = null;
    }

    /**
     * Starts the app from the launcher: its 1 s splash opens the main screen. The start dialog is
     * closed unless asked for.
     */
    protected MainActivity start(boolean keepDialog) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Lets the splash's 1 s delay pass so the launcher has started the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The main screen is built from the intent the launcher started, so it sees what the
        // launcher put in it.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        activity = controller.get();
        // Flushes posted work so a start dialog exists before it is checked for.
        run(0);
        // There may be no dialog at all, for example once every reminder has been seen.
        if (!keepDialog && ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return activity;
    }

    /** Lets the given time pass on the main looper, drawing a frame each 16 ms as a phone does. */
    protected void run(long ms) {
        // Due work runs before the first frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The window must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Rounds up to whole 16 ms frames: run(1000) draws 63 frames, run(500) draws 32 and run(0)
        // draws none.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    protected String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    protected static List<String> texts(View view) {
        return StartApp.texts(view);
    }

    protected DrawerLayout drawerLayout() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    protected void openDrawer() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Taps every ImageButton child of the toolbar; the drawer's navigation button is expected
        // to be among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Leaves time for the drawer's opening animation to finish.
        run(1000);
    }

    /** Taps the drawer entry that shows the given text. */
    protected void pick(String entry) {
        ListView list = findList(activity.findViewById(R.id.slider_layout));
        // Only rows that are laid out are searched, so an entry scrolled out of view ends in the
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(entry)) {
                // The child index is not the adapter position once the list scrolls or has
                // headers.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                run(1000);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + entry);
    }

    /**
     * Searches depth first; the first ListView found wins, and null means there is none.
     */
    protected static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Starts the app and picks Hot share in the drawer; returns its tab (0 images, 1 apps). */
    protected BaseFragment hotShare(int tab) {
        start(false);
        openDrawer();
        pick("Hot share");
        // At index 0 is the Send page from start, so the page just picked is at 1.
        return ((ContainerFragment) activity.getSupportFragmentManager().getFragments().get(1)).getFragments().get(tab);
    }

    protected void back() {
        // Sends both halves of a key press, as a phone does; the 500 ms run lets the drawer,
        // dialogs and toasts settle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(500);
    }

    /** Rows of a Send tab, by position. */
    protected RecyclerView list(int tab) {
        // The Send page is the first fragment added at start.
        SendFragment page = (SendFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return (RecyclerView) ((Fragment) page.getFragments().get(tab)).getView().findViewById(R.id.grid_view);
    }

    protected void tap(int tab, int row) {
        // Throws if the row is not laid out, because the view holder is then null.
        list(tab).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    protected List<String> rows(int tab) {
        SelectableAdapter adapter = (SelectableAdapter) list(tab).getAdapter();
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the views, so rows out of view count too; the current
        // search filter applies.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).name);
        }
        return names;
    }
}
