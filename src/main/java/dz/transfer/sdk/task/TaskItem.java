/*
 * Holds one remote device's receive state: the task in the receive slot and the tasks waiting for
 * it. addTask decides where a task goes and tells the caller which state applies.
 */
package dz.transfer.sdk.task;

import dz.transfer.sdk.model.TransferTask;
import dz.transfer.util.Logger;

import java.util.ArrayList;
import java.util.List;

class TaskItem
{
  public List recvQueue = new ArrayList();
  public  List bigFileQueue = new ArrayList();
  public TransferTask recving;
  
  /**
   * With autoRecvBigFile false, a big task goes to bigFileQueue even when the slot is free. Any
   * other task takes an empty slot or joins the end of recvQueue.
   */
  public RecvState addTask(TransferTask task, boolean autoRecvBigFile)
  {
    RecvState recvState;
    
    Logger.d(ClientTaskManager.TAG, "addTask allowAutoRecvBigFile:" + autoRecvBigFile);
    
    if (!autoRecvBigFile && task.isBigFile)
    {
      Logger.d(ClientTaskManager.TAG, "add to bigFiles");
      bigFileQueue.add(task);
      recvState = RecvState.PENDING_BIG_FILE;
    }
    else
    {
      Logger.d(ClientTaskManager.TAG, "add to recving");
      if (recving == null)
      {
        Logger.d(ClientTaskManager.TAG, "set to recving");
        recving = task;
        recvState = RecvState.CAN_RECV;
      }
      else
      {
        Logger.d(ClientTaskManager.TAG, "add to recving queue");
        recvQueue.add(task);
        recvState = RecvState.PENDING_AUTO_RECV;
      }
    }
    
    return recvState;
  }

}
