/*
 * Bus event holding a DeviceEventType; the poster sets device afterwards when a specific device is
 * involved.
 */
package com.pelleria.share.transfer;

import dz.transfer.sdk.model.TTDevice;

/**
 * 设备事件
 */
public class DeviceEvent {
    public DeviceEventType type;
    public TTDevice device;

    public DeviceEvent(DeviceEventType type) {
        this.type = type;
    }

    public String toString() {
        return "[TransferEvent " + type + "]";
    }
}
