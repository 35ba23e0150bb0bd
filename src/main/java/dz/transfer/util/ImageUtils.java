package dz.transfer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The preview images a resource carries: read small from a file, as Base64 text in a packet, and
 * saved again as a file.
 */
public class ImageUtils {

    /**
     * Reads the image at path scaled down by a power of two until its longer side is at most
     * size; null if it can't be read.
     */
    public static Bitmap decodeFile(String path, int size, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only width and height, not pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // size must be positive. For a 1000×800 image and size 120, 1000/8 = 125 is still too big,
        // so the loop stops at sample 16 (longer side 62). An unreadable file reports -1, so
        // sample stays 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > size)
            sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static String toBase64(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 80, so any transparency is lost.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        return new String(Base64.encode(bytes.toByteArray()));
    }

    public static Bitmap fromBase64(String text) {
        byte[] data = Base64.decode(text.getBytes());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static void save(Bitmap bmp, String path, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
