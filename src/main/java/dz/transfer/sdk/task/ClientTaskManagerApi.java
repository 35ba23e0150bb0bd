/*
 * Contract for the receiving side's task scheduler: add incoming downloads, report status changes
 * to a listener, drop one device's tasks or all of them, and choose whether big files are received
 * without confirmation.
 */
package dz.transfer.sdk.task;

import dz.transfer.connection.Connection;
import transfer.sdk.IdGenerator;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.model.TransferTask;

public interface ClientTaskManagerApi
{


  void removeAll();

  void addTask(Connection con, Message msg, String fileSavePath, long size,
      String localGuid, String baseUrl, TTDevice remoteDevice);

  void setIdGenerator(IdGenerator idGenerator);

  void setStatusListener(TaskStatusListener listener);

  void notifyTaskChanged(TransferTask task);

  void removeTask(String remoteGuid);

  void setAutoRecvBigFile(boolean b);
}
