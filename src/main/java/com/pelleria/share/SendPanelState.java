/*
 * Send panel states, applied through SendPanelController.setState.
 */
package com.pelleria.share;

enum SendPanelState{
    ENABLING,
    WAITING_DEVICE,
    DEVICE_LIST,
    CLOSING
}
