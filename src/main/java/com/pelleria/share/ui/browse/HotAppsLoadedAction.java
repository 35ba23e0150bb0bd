package com.pelleria.share.ui.browse;

import java.util.ArrayList;

import dz.http.ext.AsyncTaskRunner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a loaded page and hands it to the UI thread.
 */
final class HotAppsLoadedAction extends Lambda implements Function1 {
    final HotAppFragment owner;

    HotAppsLoadedAction(HotAppFragment owner) {
        super(1);
        this.owner = owner;
    }

    @Override
    public Object invoke(Object p1) {
        onHotAppsLoaded((ArrayList) p1);
        return Unit.INSTANCE;
    }

    public final void onHotAppsLoaded(ArrayList hotApps) {
        Intrinsics.checkParameterIsNotNull(hotApps, "hotApps");

        // Returns without updating once the fragment has stopped.
        if (this.owner.isStopped()) {
            return;
        }
        AsyncTaskRunner.instance.post(new HotAppsUpdateTask(this, hotApps));
    }
}
