/*
 * Stages that TransferDialog shows: waiting, transferring, then finished or failed.
 */
package com.pelleria.share;

public enum TransferState
{
    WAITING, TRANSFERRING, FINISHED, FAILED;

    private TransferState()
    {
    }
}
