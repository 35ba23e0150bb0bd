/*
 * Fakes the phone's installed apps and its MediaStore so that Robolectric tests can feed the app's
 * media scan. fill resets the static ROWS and CURSORS, clears the ScanManager singleton, installs
 * two apps and six media rows, and then registers this class under MediaStore's authority. After
 * that, every content query on that authority reaches query(). query builds a cursor from the rows
 * stored under the exact Uri and records the cursor in CURSORS. The static state is shared across
 * tests, so each test must call fill before it reads that state. Tests may still edit ROWS
 * afterwards through row or ROWS.remove.
 */
package com.pelleria.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelleria.share.media.ScanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Test input: apps in the package manager and rows in a MediaStore provider. */
public class PhoneInput extends ContentProvider {
    /**
     * Maps a content Uri to rows of {path, display name, size}. The lookup uses Uri equality, so a
     * query with any other Uri, such as one with an id appended, gets no rows.
     */
    static final Map<Uri, List<Object[]>> ROWS = new HashMap<>();
    /** Every cursor a query gave out. */
    static final List<Cursor> CURSORS = new ArrayList<>();

    /**
     * Two apps, two photos, two songs and two videos; a fresh ScanManager reads them. Background
     * tasks run at once, their results on the next idle of the main looper.
     */
    static void fill(Context context) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ROWS.clear();
        CURSORS.clear();
        // The static singleton outlives a single test in the same JVM, so it is cleared here;
        // otherwise the app would reuse a scan made from an earlier test's rows.
        ReflectionHelpers.setStaticField(ScanManager.class, "instance", null);
        app(context, "com.example.chat", "Chat");
        app(context, "com.example.maps", "Maps");
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/beach.jpg", 2048);
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/forest.jpg", 4096);
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/rain.mp3", 3000);
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/wind.mp3", 5000);
        row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/city.mp4", 9000);
        row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/river.mp4", 7000);
        // Registration comes after the rows are added. ROWS is static, so rows that a test adds
        // after this call still show up in later queries.
        Robolectric.setupContentProvider(PhoneInput.class, MediaStore.AUTHORITY);
    }

    static void app(Context context, String packageName, String label) {
        // The default source dir is built from the package name, so "com.example.chat" gives
        // "/data/app/com.example.chat.apk". When a test needs real bytes behind an app, it calls
        // the four-argument form with an existing file.
        app(context, packageName, label, "/data/app/" + packageName + ".apk");
    }

    static void app(Context context, String packageName, String label, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = sourceDir;
        // nonLocalizedLabel gives the app a label without a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    static void row(Uri uri, String path, long size) {
        // The display name is everything after the last '/', so "/sdcard/DCIM/beach.jpg" gives
        // "beach.jpg". A path with no '/' gives lastIndexOf -1, so the whole path becomes the
        // name.
        ROWS.computeIfAbsent(uri, k -> new ArrayList<>())
                .add(new Object[] { path, path.substring(path.lastIndexOf('/') + 1), size });
    }

    /** Rows in the scanners' projection order: data, display name, size. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Row values are positional, so MatrixCursor.addRow throws if the caller's projection does
        // not have exactly three columns.
        MatrixCursor cursor = new MatrixCursor(projection);
        CURSORS.add(cursor);
        // An unknown Uri yields an empty cursor, never null.
        for (Object[] row : ROWS.getOrDefault(uri, new ArrayList<>())) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are ignored: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
