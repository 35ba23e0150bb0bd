/*
 * Kotlin no-argument function that LauncherActivity schedules after a one-second delay; it opens
 * MainActivity and finishes the launcher, so Back does not return to it.
 */
package com.pelleria.share;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LaunchDelayAction extends Lambda
    implements Function0
{
    final LauncherActivity owner;

    LaunchDelayAction(LauncherActivity launcheractivity)
    {
        // 0 is the function's arity, passed to Kotlin's Lambda base.
        super(0);
        owner = launcheractivity;
    }

    @Override
    public Object invoke()
    {
        launch();
        return Unit.INSTANCE;
    }

    public final void launch()
    {
        // A launcher left with Back in the meantime opens nothing.
        if (owner.isFinishing())
            return;
        owner.startActivity(new Intent(owner, MainActivity.class));
        owner.finish();
    }
}
