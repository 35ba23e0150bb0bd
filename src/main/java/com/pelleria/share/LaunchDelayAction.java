package com.pelleria.share;

import android.content.Intent;

import app.text.ao;
import b.b.a.a_2;
import app.text.internal.h;

final class LaunchDelayAction extends h
    implements a_2
{
    final LauncherActivity owner;

    LaunchDelayAction(LauncherActivity launcheractivity)
    {
        // The argument passed to super is 0.
        super(0);
        owner = launcheractivity;
    }

    @Override
    public Object a()
    {
        launch();
        return ao.a;
    }

    public final void launch()
    {
        owner.startActivity(new Intent(owner, MainActivity.class));
        // Finishes the launcher so that Back does not return to it.
        owner.finish();
    }
}
