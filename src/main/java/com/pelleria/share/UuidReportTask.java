package com.pelleria.share;

import android.content.Context;

import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.log.Logger;

public final class UuidReportTask
    implements Runnable
{
    final Context context;

    UuidReportTask(Context context1)
    {
        context = context1;
    }

    @Override
    public void run()
    {
        // Runs as a background Runnable; the loader's init steps come before the uuid is read and
        // logged.
        ApplicationLoader.INSTANCE.initActiveAndroid(context);
        ApplicationLoader.INSTANCE.initShareManager(context);
        String s = DeviceIds.getDeviceUuid(context);
        Logger.log(ApplicationLoader.INSTANCE.getTag(), (new StringBuilder()).append("uuid:").append(s).toString());
    }
}
