/*
 * Updates the send task behind each file response. The task is read back as the HttpReply's model,
 * and changes are reported through sendManager only while one exists. Messages that are not an
 * HttpReply are ignored.
 */
package dz.transfer.sdk.service;

import dz.transfer.core.message.FutureListener;
import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.core.message.HttpReply;
import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.util.Logger;

class ResponseListener implements FutureListener
{
    final HttpService service;

    ResponseListener(final HttpService httpService)
    {
        super();
        service = httpService;
    }

    /* (non-Javadoc)
     * @see dz.transfer.core.message.FutureListener#onComplete(dz.transfer.core.message.MessageFuture, dz.transfer.core.message.Message)
     */
    @Override
    public void onComplete(MessageFuture future, Message message)
    {
        if (message instanceof HttpReply)
        {
            TransferTask completedTask = (TransferTask)((HttpReply)message).getModel();
            completedTask.status = TaskStatus.SUCESS;

            if (service.sendManager != null)
            {
                service.sendManager.notifyTaskChanged(completedTask);
            }
        }
    }

    /* (non-Javadoc)
     * @see dz.transfer.core.message.FutureListener#onProgress(dz.transfer.core.message.MessageFuture, dz.transfer.core.message.Message, long, long)
     */
    @Override
    public void onProgress(MessageFuture future, Message message, long current, long total)
    {
        if (message instanceof HttpReply)
        {
            TransferTask runningTask = (TransferTask)((HttpReply)message).getModel();
            // The byte counts come from the send future: current is bytes sent so far, total is
            // the body length.
            runningTask.transferredBytes = current;
            runningTask.totalBytes = total;
            runningTask.status = TaskStatus.RUNNING;

            if (service.sendManager != null)
            {
                service.sendManager.notifyTaskChanged(runningTask);
            }
        }
    }

    /* (non-Javadoc)
     * @see dz.transfer.core.message.FutureListener#onFailure(dz.transfer.core.message.MessageFuture, dz.transfer.core.message.Message)
     */
    @Override
    public void onFailure(MessageFuture future, Message message)
    {
        if (message instanceof HttpReply)
        {
            Logger.debug("TTHttpService", "onMessageFAilure");
            TransferTask task = (TransferTask)((HttpReply)message).getModel();

            // A reply without a model can only be logged, since there is no task to mark.
            if (task == null)
            {
                Logger.error("TTHttpService", "taskINfo null");
            }
            else if (task.status != TaskStatus.SUCESS)
            {
                task.status = TaskStatus.FAILED;

                if (service.sendManager != null)
                {
                    service.sendManager.notifyTaskChanged(task);
                }
            }
        }
    }
}
