/*
 * Callback told of each status change of a transfer task.
 */
package dz.transfer.sdk.task;

import dz.transfer.sdk.model.TransferTask;

/**
 * 传输任务状态监听器
 * 
 */
public interface TaskStatusListener
{
  void onTaskChanged(TransferTask task);
}
