/*
 * Click listener for the dialog's cancel button that forwards to TransferDialog.onCloseClicked,
 * the same handler as the close button.
 */
package com.pelleria.share;

import android.view.View;

class CancelClickListener
    implements View.OnClickListener
{
    final TransferDialog owner;

    CancelClickListener(TransferDialog transferdialog)
    {
        owner = transferdialog;
    }

    @Override
    public void onClick(View view)
    {
        owner.onCloseClicked();
    }
}
