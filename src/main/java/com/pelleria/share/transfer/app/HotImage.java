/*
 * Serializable model for one entry of the hot image list. Each String field starts as "", and its
 * setter rejects null through the Kotlin intrinsics check. Most numeric fields have setters only,
 * while iconUrl and downloadUrl can also be read back. Unlike AppInfo, the URLs are stored exactly
 * as given, without expansion.
 */
package com.pelleria.share.transfer.app;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * One image from the hot image list response; the string fields default to "" rather than null.
 */
public final class HotImage implements Serializable {

    private String name = "";

    private String packageName = "";

    /**
     * Rank, review count, installs, rating, file size and flags are stored as plain ints, with no
     * range checks.
     */
    private int rank;

    private String iconUrl = "";

    private int reviewCount;

    private int installs;

    private int rating;

    /** md5 值 */
    private String md5 = "";

    private int fileSize;

    private int flags;

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

     public final void setPackageName(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "<set-?>");
        this.packageName = packageName;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Stored verbatim; no URL expansion or blank check is applied here.
     */
    public final void setIconUrl(String iconUrl) {
        Intrinsics.checkParameterIsNotNull(iconUrl, "<set-?>");
        this.iconUrl = iconUrl;
    }

    public final String getIconUrl() {
       return this.iconUrl;
    }

    public final void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public final void setInstalls(int installs) {
        this.installs = installs;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }

    public final void setMd5(String md5) {
        Intrinsics.checkParameterIsNotNull(md5, "<set-?>");
        this.md5 = md5;
    }

    public final void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setDownloadUrl(String downloadUrl) {
        Intrinsics.checkParameterIsNotNull(downloadUrl, "<set-?>");
        this.downloadUrl = downloadUrl;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    /**
     * Although it is declared last, its initializer runs at construction like the others, so
     * getDownloadUrl returns "" before any set.
     */
    private String downloadUrl = "";
}
