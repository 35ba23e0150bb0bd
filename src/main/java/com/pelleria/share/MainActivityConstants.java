/*
 * Exposes MainActivity's static tag and menu item IDs through getters on one shared instance.
 */
package com.pelleria.share;

public final class MainActivityConstants {
    /**
     * The null initializer runs before the static block below, whose constructor call then sets
     * INSTANCE, so it is non-null once the class is initialized.
     */
    public static MainActivityConstants INSTANCE = null;

    static {
        new MainActivityConstants();
    }

    private MainActivityConstants() {
        INSTANCE = this;
    }

    public final String getAppKey() {
        return MainActivity.TAG;
    }

    public final int getHome() {
        return MainActivity.ITEM_HOME;
    }

    public final int getRecv() {
        return MainActivity.ITEM_RECV;
    }

    public final int getSendHistory() {
        return MainActivity.ITEM_SEND_HISTORY;
    }

    public final int getRecvHistory() {
        return MainActivity.ITEM_RECV_HISTORY;
    }

    public final int getHotShare() {
        return MainActivity.ITEM_HOT_SHARE;
    }

    public final int getVersionItem() {
        return MainActivity.ITEM_VERSION;
    }

    public final int getShareMe() {
        return MainActivity.ITEM_SHARE_ME;
    }
}
