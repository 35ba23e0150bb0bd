/*
 * Splash activity that shows its layout and, one second later through AsyncTaskRunner, runs
 * LaunchDelayAction to move on to MainActivity.
 */
package com.pelleria.share;

import android.app.Activity;
import android.os.Bundle;

import dz.http.ext.AsyncTaskRunner;

public final class LauncherActivity extends Activity
{
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_launcher);
        AsyncTaskRunner.instance.postDelayed(1000L, new LaunchDelayAction(this));
    }
}
