/*
 * Task that TransferDialog posts 1.5 s after stopTransfer to call TransferManager.stopSending on
 * the sending side.
 */
package com.pelleria.share;

import com.pelleria.share.transfer.TransferManager;

class StopSendingTask
    implements Runnable
{
    final TransferDialog owner;

    StopSendingTask(TransferDialog transferdialog)
    {
        owner = transferdialog;
    }

    @Override
    public void run()
    {
        TransferManager.getInstance().stopSending();
    }
}
