/*
 * Passes each send-task change on to the service's sendCallback, which is read at every call, and
 * ignores the change while that callback is null.
 */
package dz.transfer.sdk.service;

import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.task.TaskStatusListener;

class SendTaskForwarder implements TaskStatusListener
{
    final HttpService service;

    SendTaskForwarder(final HttpService httpService)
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
        if (service.sendCallback != null)
        {
            service.sendCallback.onTaskChanged(task);
        }
    }
}
