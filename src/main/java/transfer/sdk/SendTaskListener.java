/*
 * Binds one bootstrap to the TaskStatusListener interface; the reference is fixed at construction
 * and nothing else is kept.
 */
package transfer.sdk;

import dz.transfer.sdk.model.TransferTask;
import dz.transfer.sdk.task.TaskStatusListener;

/**
 * Passes every task status change on to onSendTaskChanged.
 */
class SendTaskListener implements TaskStatusListener {
    final TTBootstrap bootstrap;

    SendTaskListener(TTBootstrap bootstrap1) {
        bootstrap = bootstrap1;
    }

    @Override
    public void onTaskChanged(TransferTask transfertask) {
        bootstrap.onSendTaskChanged(transfertask);
    }
}
