/*
 * Contract for the sending side's task tracker: register outgoing tasks, find one by message id
 * and device guid, clear them all, and report status changes to a listener.
 */
package dz.transfer.sdk.task;

import dz.transfer.connection.Connection;
import transfer.sdk.IdGenerator;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TransferTask;

public interface ServerTaskManagerApi
{


  TransferTask findTask(int msgId, String remoteGuid);

  void removeAll();

  void addTask(Connection con, Message msg, String[] filePath,
      TTDevice remoteDevice);

  void setIdGenerator(IdGenerator idGenerator);

  void setStatusListener(TaskStatusListener listener);

  void notifyTaskChanged(TransferTask task);

}
