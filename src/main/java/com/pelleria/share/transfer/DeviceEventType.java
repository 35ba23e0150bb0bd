package com.pelleria.share.transfer;

/**
 * 设备事件类型
 */
public enum DeviceEventType {

    /**
     * 开启热点成功
     */
    SenderCreateSuccess,

    /**
     * 开启热点失败
     */
    SenderCreateFailed,

    /**
     * 热点关闭,android发送端
     */
    SenderClosed,

    /**
     * android手机成功连接上手机
     */
    NewDeviceConnected,

    /**
     * 有设备断开
     */
    DeviceDisconnected,
}
