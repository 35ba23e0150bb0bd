/*
 * A saved record of one transferred file, stored as a row of the history table through
 * ActiveAndroid, with extra fields that are filled only when the item is shown. loadIcon must run
 * before display: it refreshes sizeText from size and then sets either a Drawable in icon or a
 * file URI in iconPath with a crop scale type, based on the category FileCategory derives from
 * mime. Fields without a @Column annotation (sizeText, icon, scaleType) are not saved, so they are
 * rebuilt each time the item is loaded.
 */
package com.pelleria.share.history;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelleria.share.R;
import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.log.FileCategory;
import com.pelleria.share.log.FileType;
import com.pelleria.share.log.UiUtils;

@Table(name = "history")
public class HistoryItem extends Model {

    @Column(name = "display_text")
    public String displayText;
    @Column(name = "file_path")
    public String filePath;

    @Column(name = "size_value")
    public long size;
    /**
     * Stays in step with size only when size is changed through setSize.
     */
    public String sizeText;

    @Column(name = "last_time")
    public long lastTime;

    @Column(name = "mime")
    public String mime;

    @Column(name = "app_pkg_name")
    public String packageName;
    @Column(name = "isSender")
    public boolean isSender;

    /**
     * Stays null for categories other than APK, audio and video, and for an APK with no package
     * name; photos use iconPath instead.
     */
    public Drawable icon;

    @Column(name = "icon_path")
    public String iconPath;

    @Column(name = "apk_version")
    public String apkVersion;

    public ImageView.ScaleType scaleType;

    public void loadIcon(Context ctx) {
        setSize(ctx, size);
        FileType type = FileCategory.getFileType(mime);
        if (FileType.APK == type && !TextUtils.isEmpty(packageName)) {
            ctx.getPackageManager();

            // A sender shows the icon of the installed app first.
            if (isSender) {
                icon = DeviceIds.getAppIcon(ctx, packageName);
            }

            // Receivers, and senders whose installed-app lookup returned null, fall back to the
            // icon read from the APK at filePath and then to a plain grey ColorDrawable. A
            // non-null icon from an earlier call is kept for receivers.
            if (icon == null) {
                icon = DeviceIds.getApkIcon(ctx, filePath);
                if (icon == null) {
                    icon = new ColorDrawable(ctx.getResources().getColor(R.color.grey));
                }
            }
        } else if (FileType.PHOTO == type) {
            iconPath = "file:///" + filePath;
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else if (FileType.AUDIO == type) {
            icon = ctx.getResources().getDrawable(R.drawable.ic_music);
        } else if (FileType.VIDEO == type) {
            icon = ctx.getResources().getDrawable(R.drawable.ic_video);
        }
    }

    /**
     * Updates the byte count and its display text together; the text comes from the platform
     * Formatter through UiUtils, so its units and separators follow the context's locale.
     */
    public void setSize(Context ctx, long size) {
        this.size = size;
        this.sizeText = UiUtils.formatFileSize(ctx, size);
    }
}
