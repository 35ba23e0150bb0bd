/*
 * Maps a MIME string to a FileType through a static table filled at class load, so the four item
 * tags map back to their kinds.
 */
package com.pelleria.share.log;

import java.util.HashMap;

public class FileCategory {

    public static HashMap<String, FileType> typeMap = new HashMap<String, FileType>();
    public static String apkMime = "application/vnd.android.package-archive";
    public static String jpegMime = "image/jpeg";
    public static String mp3Mime = "audio/mp3";
    public static String mp4Mime = "video/mp4";
    // Item tags: TransferManager sends the tag as the MIME type that history reads back.
    public static final String APP = apkMime, PHOTO = jpegMime, AUDIO = mp3Mime, VIDEO = mp4Mime;
    

    static {
        typeMap.put(apkMime, FileType.APK);
        typeMap.put(mp3Mime, FileType.AUDIO);
        typeMap.put(jpegMime, FileType.PHOTO);
        typeMap.put(mp4Mime, FileType.VIDEO);
    }

    /**
     * The lookup is exact and case-sensitive, so "IMAGE/JPEG", "image/png" or null all yield
     * UNKNOWN.
     */
    public static FileType getFileType(String mime) {
        FileType ret = typeMap.get(mime);
        return ret == null ? FileType.UNKNOWN : ret;
    }

}
