/*
 * Bus event for the receiver-side flow; resource is filled for a new chat message, and devices for
 * several scanned sender hotspots.
 */
package com.pelleria.share.transfer;

import dz.transfer.sdk.model.Message;

import java.util.List;

public class TransferEvent {

    public TransferEventType type;
    public Message resource;
    public List devices;

    public TransferEvent(TransferEventType type) {
        this.type = type;
    }

    public String toString() {
        return "[TransferEvent " + type + "]";
    }
}
