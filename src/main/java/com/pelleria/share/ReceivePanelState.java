/*
 * Receive panel states, applied through ReceivePanelController.setState.
 */
package com.pelleria.share;

public enum ReceivePanelState {
    ENABLING,
    WAITING_RECV,
    CHOOSE_DEVICE,
    SHOW_RECV_PREVIEW,
    CLOSING
}
