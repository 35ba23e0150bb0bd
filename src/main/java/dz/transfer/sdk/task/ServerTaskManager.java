/*
 * Tracks outgoing transfers on the sending side. addTask records a new TransferTask, marked as
 * sender, under its generated task id and reports it as PENDING. findTask later looks a task up by
 * its local message id and remote device guid, and notifyTaskChanged logs the task and passes it
 * to the listener. Tasks stay in the table until removeAll clears it.
 */
package dz.transfer.sdk.task;

import dz.transfer.connection.Connection;
import transfer.sdk.IdGenerator;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.util.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

public class ServerTaskManager implements ServerTaskManagerApi
{
  private final static String TAG = "TTServerTaskManager";
  
  /**
   * Maps each taskId, boxed to Integer, to its TransferTask.
   */
  private Hashtable tasks = new Hashtable();
  private TaskStatusListener listener;
  private IdGenerator idGenerator;
  
  /**
   * Scans every task and returns the first whose localMsgId and device guid both match, in the
   * table's enumeration order if several match; returns null when none does. A null remoteGuid
   * does not fail here, since it is only the argument of equals.
   */
  @Override
  public TransferTask findTask(int msgId, String remoteGuid)
  {
    Logger.d(TAG, "findTask msgId:" + msgId + " remoteGuid:" + remoteGuid);

    TransferTask task = null;

    if(tasks.size() == 0)
    {
      Logger.w(TAG, "cant find task, mTask.size() == 0");
    }
    else
    {
      Enumeration elems = tasks.elements();
      while (elems.hasMoreElements())
      {
        task = (TransferTask) elems.nextElement();

        if (task.localMsgId == msgId && task.remoteDevice.getGuid().equals(remoteGuid))
        {
          Logger.d(TAG, "task find:" + task);
          return task;
        }
      }
    }

    task = null;
    return task;
  }
  
  @Override
  public void removeAll()
  {
    Logger.d(TAG, "removeAll");
    tasks.clear();
  }

  @Override
  public void addTask(Connection con, Message msg, 
      String[] filePath,
      TTDevice remoteDevice)
  {
    TransferTask task = new TransferTask();
    task.isSender = true;
    task.taskId = idGenerator.nextTaskId();
    task.filePaths = filePath;
    task.localMsgId = msg.getId();
    task.message = msg;
    task.remoteDevice = remoteDevice;
    
    Logger.d(TAG, "addTask msgId:" + msg.getId()
        + " filePath:" + filePath
        + " taskId:" + task.taskId
        + " remoteDevice:" + remoteDevice);
    
    tasks.put(task.taskId, task);
    task.status = TaskStatus.PENDING;
    task.receiver = con;
    notifyTaskChanged(task);
  }
  
  @Override
  public void setIdGenerator(IdGenerator idGenerator)
  {
    this.idGenerator = idGenerator;
  }
  
  @Override
  public void setStatusListener(TaskStatusListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void notifyTaskChanged(TransferTask task)
  {
    Logger.d(TAG, "notifyTaskStatusChanged:" + task);
    if (listener != null)
    {
      listener.onTaskChanged(task);
    }
  }
  
}
