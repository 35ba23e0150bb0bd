/*
 * Turns a tapped or shared transfer-history record into an action. openItem picks the action from
 * the record's MIME category and its direction. shareItem copies the record into an AppItem and
 * hands it to the activity's device list so it can be sent again.
 */
package com.pelleria.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelleria.share.history.HistoryItem;
import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.log.FileCategory;
import com.pelleria.share.log.FileType;
import com.pelleria.share.selectable.AppItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class HistoryActions {
    private Context context;

    public HistoryActions(Context context) {
        this.context = context;
    }

    /**
     * APK records launch the installed app when they were sent and install the received file
     * otherwise; photo, audio and video open in a viewer; any other category does nothing.
     */
    public void openItem(HistoryItem item) {
        FileType fileType = FileCategory.getFileType(item.mime);
        if (fileType == FileType.APK) {
            if (item.isSender) {
                DeviceIds.launchApp(context, item.packageName);
            } else {
                DeviceIds.installApk(context, new File(item.filePath));
            }
        } else if (fileType == FileType.PHOTO || fileType == FileType.AUDIO || fileType == FileType.VIDEO) {
            String mime = "";
            if (fileType == FileType.PHOTO)
                mime = "image/*";
            else if (fileType == FileType.AUDIO)
                mime = "audio/*";
            else if (fileType == FileType.VIDEO)
                mime = "video/*";

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(item.filePath)), mime);
            context.startActivity(intent);
        }
    }

    public void shareItem(HistoryItem item) {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        MainActivity mainActivity = (MainActivity) context;

        AppItem appItem = new AppItem();
        appItem.apkPath = item.filePath;
        appItem.icon = item.icon;
        appItem.scaleType = item.scaleType;

        appItem.packageName = item.packageName;
        appItem.tag = item.mime;
        appItem.sizeText = item.sizeText;
        appItem.sizeBytes = item.size;
        appItem.version = item.apkVersion;
        appItem.imageUrl = item.iconPath;
        appItem.name = item.displayText;

        List<AppItem> list = new LinkedList();
        list.add(appItem);

        mainActivity.showDeviceList(list);
    }
}
