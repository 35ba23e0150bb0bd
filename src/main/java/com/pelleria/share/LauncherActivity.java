package com.pelleria.share;

import android.app.Activity;
import android.os.Bundle;

import b.b.a.a_2;
import dz.http.ext.Scheduler;

public final class LauncherActivity extends Activity
{
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_launcher);
        // Shows the launcher layout for one second before moving on to the main screen.
        Scheduler.main.postDelayed(1000L, (a_2)(new LaunchDelayAction(this)));
    }
}
