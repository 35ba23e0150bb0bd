/*
 * Task that TransferDialog posts 500 ms after stopReceiving to reset TransferManager's transfer on
 * the receiving side.
 */
package com.pelleria.share;

import com.pelleria.share.transfer.TransferManager;

class StopReceivingTask
    implements Runnable
{
    final TransferDialog owner;

    StopReceivingTask(TransferDialog transferdialog)
    {
        owner = transferdialog;
    }

    @Override
    public void run()
    {
        TransferManager.getInstance().resetTransfer();
    }
}
