/*
 * Click listener for the dialog's floating close button that forwards to
 * TransferDialog.onCloseClicked, which stops the transfer and closes the dialog.
 */
package com.pelleria.share;

import android.view.View;

class CloseClickListener
    implements View.OnClickListener
{
    final TransferDialog owner;

    CloseClickListener(TransferDialog transferdialog)
    {
        owner = transferdialog;
    }

    @Override
    public void onClick(View view)
    {
        owner.onCloseClicked();
    }
}
