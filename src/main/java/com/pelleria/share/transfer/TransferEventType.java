package com.pelleria.share.transfer;

/**
 * Event types posted through EventBusHolder for the transfer flow.
 */
public enum TransferEventType {

    /**
     * 热点连接成功,android接收端
     */
    ReceiverConnectSuccess,

    /**
     * 热点连接失败,android接收端
     */
    ReceiverConnectFailed,

    /**
     * 已经连接上,android接收端
     */
    ReceivePreviewFiles,

    /**
     * 多个发送端热点,android接收端
     */
    MULTI_SENDER_HOTSPOT,

    /**
     * 收到新消息
     */
    NEW_MESSAGE_RECVD,

}
