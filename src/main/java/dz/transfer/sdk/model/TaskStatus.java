package dz.transfer.sdk.model;

public enum TaskStatus
{
  /**
   * ClientTaskManager treats SUCESS, FAILED and CANCELD_BY_SERVER as final.
   */
  PENDING, // 等待
  SUCESS, // 成功
  RUNNING, // 已启动
  FAILED, // 失败
  CLIENT_CAN_DOWNLOAD, // 客户端可接收
  CANCELD_BY_SERVER, // 发送者取消
  PENDING_BIG_FILE, // 发送者发送大文件请求，等待接收者确认
  PENDING_BIG_FILE_IN_RECV_QUEUE, // 发送者发送大文件请求，等待接收者或者其他文件下载完毕
}
