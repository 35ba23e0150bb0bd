package transfer.sdk;

import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.task.TaskStatusListener;
import dz.transfer.util.Logger;

/**
 * Reports every status change, then starts the HTTP download of a task that reached
 * CLIENT_CAN_DOWNLOAD: a download started first can finish, and turn the status the report reads
 * into SUCESS, before the report runs.
 */
class RecvTaskListener implements TaskStatusListener {
    final TTBootstrap bootstrap;

    RecvTaskListener(TTBootstrap bootstrap1) {
        bootstrap = bootstrap1;
    }

    @Override
    public void onTaskChanged(TransferTask transfertask) {
        // Runs before the download below starts, so it reads the status this change brought.
        bootstrap.onRecvTaskChanged(transfertask);
        if(transfertask.status == TaskStatus.CLIENT_CAN_DOWNLOAD) {
            Logger.info("TTBootstrap", (new StringBuilder("\u53EF\u4EE5\u5F00\u59CB\u4E0B\u8F7D")).toString());
            // Runs on every change that arrives with this status; nothing here stops a repeated
            // call.
            bootstrap.httpService.downloadFile(transfertask);
        }
    }
}
