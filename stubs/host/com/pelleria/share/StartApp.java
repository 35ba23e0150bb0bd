package com.pelleria.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelleria.share.log.DeviceIds;

import host.HotShareServer;
import host.PeerPhone;
import host.WifiRadio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, the host's part only (not a test; its name keeps it out of `mvn test`):
 * Robolectric creates TransferApplication on a phone whose Wi-Fi hardware is the WifiRadio
 * stand-in, with the hot-share server stand-in and the other phone (PeerPhone) in range.
 * LauncherActivity is started from the launcher intent, the main looper runs through the 1 s
 * splash, and the MainActivity it opens is started. What is on screen is printed (title, the
 * start dialog, drawer entries, tabs) and the screen is saved to target/main-screen.png; the
 * drawer is opened with the toolbar's button, as a user would, and the screen is saved again to
 * target/start-screen.png.
 *
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Phone.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static HotShareServer server;
    static PeerPhone peer;
    private static Activity shown;
    private static Bitmap bitmap;

    /**
     * The phone: its Wi-Fi hardware, the hot-share server and the other phone (in range, waiting
     * to receive) are in place before the application starts.
     */
    public static class Phone extends TransferApplication {
        @Override
        public void onCreate() {
            WifiRadio.install(this);
            try {
                server = new HotShareServer(0, 12, 12);
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            DeviceIds.serverBase = server.baseUrl();
            peer = PeerPhone.receiver(this, new File("target/peer-phone")).start();
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shown = launcher;
        System.out.println("Launcher: " + texts(launcher.getWindow().getDecorView()));

        run(Duration.ofSeconds(1));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shown = main;
        run(Duration.ofSeconds(1));
        System.out.println("Launcher finished: " + launcher.isFinishing() + ", on screen: " + main.getClass().getSimpleName());

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        View screen = main.getWindow().getDecorView();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        System.out.println("Title: " + toolbar.getTitle());
        System.out.println("Toolbar: " + texts(toolbar));
        System.out.println("Tabs: " + texts(screen.findViewById(R.id.main_tpi)));
        save("target/main-screen.png", "main screen");

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        run(Duration.ofSeconds(1));
        System.out.println("Drawer: " + texts(screen.findViewById(R.id.slider_layout)));
        save("target/start-screen.png", "drawer open");
        peer.stop();
        server.stop();
    }

    /** Saves the screen as last drawn. */
    static void save(String path, String what) throws IOException {
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot (" + what + "): " + png.getAbsolutePath());
    }

    /** Lets the given time pass, drawing the screen each 16 ms as the phone does. */
    static void run(Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
            View screen = shown.getWindow().getDecorView();
            if (bitmap == null || bitmap.getWidth() != screen.getWidth() || bitmap.getHeight() != screen.getHeight()) {
                bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            }
            screen.draw(new Canvas(bitmap));
        }
    }

    /** The texts shown under a view, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
