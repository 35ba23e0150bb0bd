/*
 * Schedules incoming file downloads per remote device. Each device guid maps to a TaskItem holding
 * one task in its receive slot, a queue of tasks waiting for that slot, and a queue of big files
 * held back for confirmation. addTask builds a receiving TransferTask and lets the TaskItem place
 * it, while notifyTaskChanged reports every change to the listener and hands the slot on when its
 * holder finishes. setIdGenerator must be called before addTask.
 */
package dz.transfer.sdk.task;

import dz.transfer.connection.Connection;
import transfer.sdk.IdGenerator;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.util.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ClientTaskManager implements ClientTaskManagerApi
{
  final static String TAG = "TTClientTaskManager";

  private TaskStatusListener listener;
  private IdGenerator idGenerator;
  private boolean autoRecvBigFile = false;
  /**
   * Maps remote device guids to TaskItem entries; entries are created on demand and are never
   * removed here, only emptied.
   */
  private Hashtable taskItems = new Hashtable();

  /**
   * Empties the slot, then moves the head of recvQueue into it and reports that task as
   * CLIENT_CAN_DOWNLOAD. The nested notify does not chain further because that status is not
   * final. Returns true only when a task was promoted.
   */
  private boolean checkNextRecv(String remoteGuid)
  {
    Logger.d(TAG, "checkNextRecv remoteGuid:" + remoteGuid);

    boolean fileTransfer = false;

    TaskItem taskItem = (TaskItem) taskItems.get(remoteGuid);
    if (taskItem == null)
    {
      Logger.d(TAG, "no TaskItem for remoteGuid:" + remoteGuid);
    }
    else
    {
      taskItem.recving = null;
      if (taskItem.recvQueue.size() > 0)
      {
        TransferTask task = (TransferTask) taskItem.recvQueue.remove(0);
        taskItem.recving = task;
        task.status = TaskStatus.CLIENT_CAN_DOWNLOAD;
        notifyTaskChanged(task);
        fileTransfer = true;
      }
    }
    return fileTransfer;
  }

  /**
   * Also called from notifyTaskChanged, so reporting a task for an unknown device creates an empty
   * entry for it.
   */
  TaskItem getOrCreateTaskItem(String remoteGuid)
  {
    TaskItem taskItem = (TaskItem) taskItems.get(remoteGuid);
    if (taskItem == null)
    {
      Logger.d(TAG, "createTaskItem for remoteGuid:" + remoteGuid);

      taskItem = new TaskItem();
      taskItems.put(remoteGuid, taskItem);
    }

    return taskItem;
  }

  @Override
  public void removeAll()
  {
    Logger.d(TAG, "removeAll");

    // Clears the queues and slots but keeps the entries, and reports nothing to the listener.
    Iterator itr = taskItems.entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry e = (Map.Entry) itr.next();
      TaskItem taskItem = (TaskItem) e.getValue();
      taskItem.recvQueue.clear();
      taskItem.bigFileQueue.clear();
      taskItem.recving = null;
    }
  }

  @Override
  public void addTask(Connection con, Message msg, 
      String fileSavePath,long size, String localGuid, String baseUrl,
      TTDevice remoteDevice)
  {
    // remoteDevice must be non-null, because tasks are grouped by its guid.
    TaskItem taskItem = getOrCreateTaskItem(remoteDevice.getGuid());
    TransferTask task = new TransferTask();

    task.taskId = idGenerator.nextTaskId();
    task.localMsgId = msg.getId();
    task.remoteMsgId = msg.getRemoteId();
    task.filePath = fileSavePath;
    task.isSender = false;
    task.baseUrl = baseUrl;
    task.localGuid = localGuid;
    task.remoteDevice = remoteDevice;
    task.isBigFile = isBigFile(size);
    task.message = msg;
    task.receiver = con;

    // Sizes above 10485760 bytes count as big. With autoRecvBigFile off, a big task waits in
    // bigFileQueue; any other task takes the free slot or queues behind the current one.
    RecvState recvState = taskItem.addTask(task, autoRecvBigFile);
    Logger.d(TAG, "addTask taskId:" + task.taskId
        + " state:" + recvState
        + " rmeoteMsgId:" + msg.getRemoteId()
        + " fileSavePath:" + fileSavePath
        + " localGuid:" + localGuid
        + " baseUrl:" + baseUrl
        + " remoteDevice:" + remoteDevice);

    if (recvState == RecvState.CAN_RECV)
    {
      task.status = TaskStatus.CLIENT_CAN_DOWNLOAD;
    }
    else if (recvState == RecvState.PENDING_BIG_FILE)
    {
      task.status = TaskStatus.PENDING_BIG_FILE;
    }
    else
    {
      // PENDING_AUTO_RECV, meaning the task is queued behind the current download, shows to the
      // listener as plain PENDING.
      task.status = TaskStatus.PENDING;
    }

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
    // Read first: a download the listener starts may end, and free the slot itself, meanwhile.
    TaskStatus status = task.status;
    if (listener != null)
    {
      listener.onTaskChanged(task);
    }

    // Only a final state of the task that holds the device's receive slot frees it, and the
    // listener sees the finished task before the next one starts.
    if ((status == TaskStatus.FAILED
        || status == TaskStatus.SUCESS
        || status == TaskStatus.CANCELD_BY_SERVER)
        && getOrCreateTaskItem(task.remoteDevice.getGuid()).recving == task)
    {
      checkNextRecv(task.remoteDevice.getGuid());
    }
  }

  @Override
  public void removeTask(String guid)
  {
    Logger.d(TAG, "removeTask remoteGuid:" + guid);

    TaskItem taskItem = (TaskItem) taskItems.get(guid);
    if (taskItem == null)
    {
      Logger.d(TAG, "no TaskItem for guid:" + guid);
    }
    else
    {
      taskItem.recving = null;
      taskItem.recvQueue.clear();
      taskItem.bigFileQueue.clear();
    }
  }

  @Override
  public void setAutoRecvBigFile(boolean autoRecv)
  {
    autoRecvBigFile = autoRecv;
  }

  // 是否大文件（大于10MB）
  boolean isBigFile(long size)
  {
    return size > 10*1024 * 1024;
  }

}
