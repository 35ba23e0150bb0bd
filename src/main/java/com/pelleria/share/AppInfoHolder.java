/*
 * Singleton created at class load that returns ContainerFragment's static tag as the shared key.
 */
package com.pelleria.share;

public final class AppInfoHolder
{
    private AppInfoHolder()
    {
        INSTANCE = this;
    }

    public static AppInfoHolder INSTANCE;

    static 
    {
        new AppInfoHolder();
    }

    public String getSharedKey()
    {
        return ContainerFragment.tag;
    }
}
