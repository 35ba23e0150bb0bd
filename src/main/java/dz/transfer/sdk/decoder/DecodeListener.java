package dz.transfer.sdk.decoder;

import dz.transfer.core.message.Message;
import dz.transfer.connection.Connection;

/**
  * 用于监听Decoder的事件
  */
 public interface DecodeListener
 {
     /**当有任何消息来到时，会触发此call back
    */
   public void onMessage(Connection session, Message msg);
   /**
    * 设置自己本机的地址
    */
   public void setLocalhost(String localhost);


 }
