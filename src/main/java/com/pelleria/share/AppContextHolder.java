/*
 * Singleton, created in its static initializer, that reads and writes the application-wide Context
 * kept in TransferApplication's static appContext field.
 */
package com.pelleria.share;

import android.content.Context;

public final class AppContextHolder
{
    private AppContextHolder()
    {
        INSTANCE = this;
    }

    public static AppContextHolder INSTANCE;

    static 
    {
        new AppContextHolder();        
    }

    public Context getContext()
    {
        return TransferApplication.appContext;
    }

    public void setContext(Context context)
    {
        TransferApplication.appContext = context;
    }
}
