package com.pelleria.share.widget;

import android.graphics.drawable.Drawable;

/**
 * A device shown in a DeviceListView: its label, icon, the device it stands for (a TTDevice or a
 * ScanHotspot) and its position in the list.
 */
public class DeviceIcon {
    public String label;
    public Drawable drawable;
    /**
     * Untyped, so readers check or cast it to the type they expect.
     */
    public Object data;
    public int index;

    public int getPosition() {
        return index;
    }

    public String toString() {
        return label;
    }
}
