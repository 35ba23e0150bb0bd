/*
 * Opens the Share me dialog from the app's drawer and checks it over real HTTP. The radio's
 * connection info reports the loopback address, so the URL the dialog shows can be fetched from
 * this JVM. shared() is the common path: it installs the radio, opens the dialog, waits for the
 * status to change, checks that the QR image is visible and the invite text is right, and returns
 * the shown address. The tests then compare the served bytes with the app's APK, decode the QR
 * bitmap with ZXing, press back twice and expect the server to refuse connections, or start
 * without hotspot support and tap to retry.
 */
package com.pelleria.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.view.KeyEvent;
import android.view.View;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import dz.transfer.sdk.wifi.WifiUtils;
import host.WifiRadio;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's Share me on the hotspot stand-in; the phone's Wi-Fi address is this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class ShareMeDialogTest extends AppScreen {
    private Application app;
    /**
     * Set by show(). It is null if no fragment carries the "shareMeDialog" tag.
     */
    private ShareMeDialog dialog;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * This must run before show(), so that the dialog reads the loopback address from the radio's
     * connection info.
     */
    private void installHotspot() {
        WifiRadio radio = WifiRadio.install(app);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(radio).setConnectionInfo(info);
    }

    private void show() {
        start(false);
        openDrawer();
        pick("Share me");
        dialog = (ShareMeDialog) activity.getSupportFragmentManager().findFragmentByTag("shareMeDialog");
    }

    /** Runs the main looper until the status line leaves "preparing" (the hotspot waits 5 s). */
    private void awaitStatus() throws InterruptedException {
        String preparing = app.getString(R.string.share_me_prepare);
        // Each round sleeps 20 ms of real time, so work on other threads can advance, and then
        // calls run(0). After 1000 rounds the loop gives up without failing, and the assertions
        // that follow catch a status that is still "preparing".
        for (int i = 0; i < 1000 && preparing.contentEquals(dialog.getStatusView().getText()); i++) {
            Thread.sleep(20);
            run(0);
        }
    }

    private String shared() throws InterruptedException {
        installHotspot();
        show();
        awaitStatus();
        assertEquals(View.VISIBLE, dialog.getQrImageView().getVisibility());
        // The status must be the invite text, a space, "Transfer" and one digit, for example
        // "<invite> Transfer3".
        assertTrue(dialog.getStatusView().getText().toString().matches(app.getString(R.string.share_me_invite) + " Transfer[0-9]"));
        return dialog.getAddressView().getText().toString();
    }

    /**
     * Any status other than 200 fails the test, and the whole body is read into memory. If the
     * server is gone, getResponseCode throws ConnectException, and
     * twoBackPressesCloseTheDialogAndStopTheServer relies on that.
     */
    private static byte[] get(String address) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theAddressServesTheAppsOwnApk() throws Exception {
        String address = shared();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        assertTrue(address, address.matches("http://" + Pattern.quote(loopback) + ":[0-9]+/t\\.apk"));
        // The served bytes must equal the file at the app's own sourceDir.
        String apk = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).applicationInfo.sourceDir;
        assertArrayEquals(Files.readAllBytes(Paths.get(apk)), get(address));
    }

    @Test
    public void theQrCodeHoldsTheQrFormOfTheAddress() throws Exception {
        String address = shared();
        Bitmap qr = ((BitmapDrawable) dialog.getQrImageView().getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The ARGB pixels become a luminance source. decode throws when it finds no QR code, which
        // fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The QR text is the address with ".apk" replaced by "_qr.apk", so ".../t.apk" becomes
        // ".../t_qr.apk". The test only checks that this second URL serves a non-empty body.
        assertEquals(address.replace(".apk", "_qr.apk"), text);
        assertTrue(get(text).length > 0);
    }

    @Test
    public void twoBackPressesCloseTheDialogAndStopTheServer() throws Exception {
        String address = shared();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.getDialog().dispatchKeyEvent(back);
        // A single back press must leave the dialog open.
        assertTrue(dialog.getDialog().isShowing());
        Thread.sleep(5);
        // The second press comes about 5 ms of real time after the first, and together with
        // run(200) it must remove the fragment.
        dialog.getDialog().dispatchKeyEvent(back);
        run(200);
        assertFalse(dialog.isAdded());
        // Only a refused connection passes; a 200 reaches fail, and any other exception propagates
        // out of the test.
        try {
            get(address);
            fail("still served");
        } catch (ConnectException refused) {
        }
    }

    @Test
    public void aTapRetriesAfterTheHotspotFailed() throws Exception {
        // A phone without hotspot support: the hidden method an earlier radio had is forgotten.
        ReflectionHelpers.setStaticField(WifiUtils.class, "setWifiApEnabledMethod", null);
        // installHotspot is not called here, so the first attempt fails: the status shows the
        // retry text and the QR image is gone.
        show();
        awaitStatus();
        assertEquals(app.getString(R.string.share_me_retry), dialog.getStatusView().getText().toString());
        assertEquals(View.GONE, dialog.getQrImageView().getVisibility());

        installHotspot();
        // A tap on the status line starts a new attempt, this time with the radio installed.
        dialog.getStatusView().performClick();
        awaitStatus();
        assertEquals(View.VISIBLE, dialog.getAddressView().getVisibility());
    }
}
