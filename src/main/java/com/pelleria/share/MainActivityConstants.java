package com.pelleria.share;

/**
 * Singleton set up in the static initializer. Each getter simply returns a MainActivity constant.
 */
public final class MainActivityConstants {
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

    public final int getRequestCode() {
        return MainActivity.ITEM_HOME;
    }

    public final int getPageSize() {
        return MainActivity.ITEM_RECV;
    }

    public final int getMaxHistory() {
        return MainActivity.ITEM_SEND;
    }

    public final int getTimeout() {
        return MainActivity.ITEM_SEND_HISTORY;
    }

    public final int getSortOrder() {
        return MainActivity.ITEM_RECV_HISTORY;
    }

    public final int getRetryCount() {
        return MainActivity.ITEM_HOT_SHARE;
    }

    public final int getColumnCount() {
        return MainActivity.ITEM_SHARE_ME;
    }
}
