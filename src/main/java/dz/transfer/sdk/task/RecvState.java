package dz.transfer.sdk.task;

/**
 * Result of TaskItem.addTask, mapped by ClientTaskManager onto a TaskStatus.
 */
enum RecvState
{
  CAN_RECV,               // 立即接收
  PENDING_BIG_FILE,       // 因为大文件而等待接收
  PENDING_AUTO_RECV       // 因为已有文件在接收而等待接收
}

// 任务项是包含一个队列的抽象
// 同一个任务项中，如果已经有文件接收了，那么再来的文件都需要等待
// 如果任务项为空，则创建，添加到map
