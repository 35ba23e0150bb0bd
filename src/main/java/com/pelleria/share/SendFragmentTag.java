/*
 * Singleton that returns SendFragment's log tag; INSTANCE is set when the class loads.
 */
package com.pelleria.share;

public final class SendFragmentTag {
    public static SendFragmentTag INSTANCE = null;

    public final String getTag() {
        return SendFragment.TAG;
    }


    static {
        new SendFragmentTag();
    }

    private SendFragmentTag() {
        INSTANCE = this;
    }
}
