/*
 * Holds one entry of the app list with non-null string fields that default to "". Every String
 * setter rejects null through the Kotlin intrinsics check, which throws. The icon and download
 * setters ignore blank input and expand the value into a full URL through DeviceIds. The size
 * setter converts the raw value, so the size getter and setter work in different units.
 */
package com.pelleria.share.transfer.app;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import com.pelleria.share.log.DeviceIds;

public final class AppInfo {


    private String  title = "";

    private String   summary = "";

    private String  packageName = "";

    private String   iconUrl = "";

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(String value) {
        // The Kotlin intrinsics check throws on a null value before any assignment.
        Intrinsics.checkParameterIsNotNull(value, "value");
        // An empty or blank value, as judged by StringsKt.isBlank, clears the icon URL; otherwise it is
        // expanded to a full URL.
        if (StringsKt.isBlank(value)) {
            iconUrl = "";
        } else {
            String url = DeviceIds.toImageUrl(value);
            iconUrl = url;
        }

    }

    /**
     * The version code and download count are stored as given, with no range check.
     */
    private int versionCode;
    private String md5 = "";
    /**
     * Holds megabytes; setSizeMb converts the value it receives.
     */
    private float  sizeMb;
    private String  downloadUrl = "";
    private int  downloadCount;

    public final void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public final int getDownloadCount() {
        return this.downloadCount;
    }


    public final String getSummary() {
        return this.summary;
    }

    public final void setSummary(String summary) {
        Intrinsics.checkParameterIsNotNull(summary, "<set-?>");
        this.summary = summary;
    }

    public final int getVersionCode() {
       return this.versionCode;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    private String  version = "";
    public final String getMd5() {
        return this.md5;
    }

    public final void setMd5(String md5) {
        Intrinsics.checkParameterIsNotNull(md5, "<set-?>");
        this.md5 = md5;
    }

    public final float getSizeMb() {
       return this.sizeMb;
    }

    /**
     * Takes bytes and stores megabytes, e.g. 5242880 becomes 5242880 / 1024 / 1024 = 5.0; passing
     * a value already in megabytes would shrink it again.
     */
    public final void setSizeMb(float value) {
        this.sizeMb = value / 1024 / 1024;
    }

    public final void setDownloadUrl(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        // The URL is stored only when it is not blank; otherwise the previous value, by default
        // "", is kept.
        if (!StringsKt.isBlank(value)) {
            String downloadUrl = DeviceIds.toDownloadUrl(value);
            this.downloadUrl = downloadUrl;
         }

    }

    public final void setVersion(String version) {
        Intrinsics.checkParameterIsNotNull(version, "<set-?>");
        this.version = version;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "<set-?>");
        this.packageName = packageName;
    }
}
