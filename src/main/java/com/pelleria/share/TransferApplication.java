/*
 * Application that stores itself as the shared context through AppContextHolder, then runs
 * ApplicationLoader's initAll followed by its startBackgroundInit.
 */
package com.pelleria.share;

import android.app.Application;
import android.content.Context;

public class TransferApplication extends Application
{
    public static Context appContext;
    public static final AppContextHolder holder;

    public TransferApplication()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        holder.setContext(this);
        ApplicationLoader.INSTANCE.initAll(this);
        ApplicationLoader.INSTANCE.startBackgroundInit(this);
    }

    static
    {
        // Loading AppContextHolder runs its static initializer, which creates the singleton, so
        // holder is non-null here.
        holder = AppContextHolder.INSTANCE;
    }
}
