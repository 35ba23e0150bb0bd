/*
 * Kinds of shared file, with UNKNOWN for anything FileCategory can't match.
 */
package com.pelleria.share.log;

public enum FileType {
    APK,
    PHOTO,
    AUDIO,
    VIDEO,
    UNKNOWN
}
