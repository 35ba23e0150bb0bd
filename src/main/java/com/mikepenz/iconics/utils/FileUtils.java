package com.mikepenz.iconics.utils;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils
{
    // Converts a dp value to pixels.
    public static int dpToPx(Context context, float f)
    {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP.
        return (int)TypedValue.applyDimension(1, f, context.getResources().getDisplayMetrics());
    }
    
    // The "Transfer" folder in the public downloads directory, or null without external storage.
    public static File getDownloadDir()
    {
        // The check accepts only the writable "mounted" state, so read-only or absent storage
        // gives null.
        if(Environment.getExternalStorageState().equals("mounted"))
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Transfer");
        else
            return null;
    }
    
    // Creates a new file in dir, appending "-2", "-3", ... to the name when it already exists.
    public static File createUniqueFile(File dir, String name) throws IOException
    {
        File f = new File(dir, name);
        // createNewFile checks and creates in one step, so two callers never get the same file.
        if(f.createNewFile())
            return f;

        // A "%" in the name is doubled, so the format below prints it as it stands.
        name = name.replace("%", "%%");
        // Splits at the last dot so the suffix goes before the extension: "a.tar.gz" becomes
        // "a.tar-2.gz".
        int i = name.lastIndexOf('.');
        String fmt = null;
        // Names without a dot get the suffix at the end: "notes" becomes "notes-2".
        if(i != -1)
            fmt = name.substring(0, i) + "-%d" + name.substring(i);
        else
            fmt = name + "-%d";

        // Counts from 2 upward until createNewFile succeeds; returns null only if every number is
        // taken.
        for(i = 2; i < Integer.MAX_VALUE; i++)
        {
            // i is reused after the dot index. With fmt "photo-%d.jpg", 3 gives "photo-3.jpg".
            f = new File(dir, String.format(fmt, i));
            if(f.createNewFile())
                return f;
        }

        return null;
    }
    
    // MD5 hex digest of the string, or its hash code if MD5 is unavailable.
    public static String md5(String s)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so the digest can differ between devices for
            // non-ASCII strings.
            digest.update(s.getBytes());
            return toHex(digest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        // The fallback is decimal and may be negative, so the result is not always 32 hex
        // characters.
        return String.valueOf(s.hashCode());
    }
        
    // Lowercase hex representation of the bytes.
    public static String toHex(byte[] bytes)
    {        
        // Each byte adds two characters, so a 16-byte digest gives 32. An empty array gives an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask makes negative bytes map to 0..255 instead of sign-extended ints.
            String h = Integer.toHexString(0xFF & bytes[i]);
            // Pads single-digit values so every byte gives two characters: 0x0A becomes "0a".
            if (h.length() == 1)
                sb.append('0');            
            sb.append(h);
        }
        return sb.toString();
    }

}
