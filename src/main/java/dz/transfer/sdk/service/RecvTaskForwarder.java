/*
 * Passes each receive-task change on to the service's recvCallback, which is read at every call,
 * and ignores the change while that callback is null.
 */
package dz.transfer.sdk.service;

import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.task.TaskStatusListener;

class RecvTaskForwarder implements TaskStatusListener
{
    final HttpService service;

    RecvTaskForwarder(final HttpService httpService)
    {
        super();
        service = httpService;
    }

    /* (non-Javadoc)
     * @see dz.transfer.sdk.task.TaskStatusListener#onTaskChanged(dz.transfer.sdk.model.TransferTask)
     */
    @Override
    public void onTaskChanged(TransferTask task)
    {
        if (service.recvCallback != null)
        {
            service.recvCallback.onTaskChanged(task);
        }
    }
}
