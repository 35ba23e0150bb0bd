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
        // Runs as a background Runnable, after the loader's init steps, to read and log the uuid.
        String s = DeviceIds.getDeviceUuid(context);
        Logger.log(ApplicationLoader.INSTANCE.getTag(), "uuid:" + s);
    }
}
