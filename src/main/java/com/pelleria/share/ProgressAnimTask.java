/*
 * Task posted one second after TransferDialog.show that starts the dialog's centre progress
 * animation.
 */
package com.pelleria.share;

class ProgressAnimTask
    implements Runnable
{
    final TransferDialog owner;

    ProgressAnimTask(TransferDialog transferdialog)
    {
        owner = transferdialog;
    }

    @Override
    public void run()
    {
        owner.centerProgressView.start();
    }
}
