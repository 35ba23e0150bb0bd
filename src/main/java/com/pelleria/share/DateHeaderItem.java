/*
 * Holds one date header row: its display label and the timestamp it groups.
 */
package com.pelleria.share;

public class DateHeaderItem {
    public String label;
    public long timestamp;

    public DateHeaderItem(long timestamp, String label) {
        this.label = label;
        this.timestamp = timestamp;
    }
}
