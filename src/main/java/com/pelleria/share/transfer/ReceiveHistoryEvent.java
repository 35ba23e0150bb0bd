/*
 * Bus event carrying the history record saved for one completed received task.
 */
package com.pelleria.share.transfer;

import com.pelleria.share.history.HistoryItem;

public class ReceiveHistoryEvent {
    public HistoryItem item;
    public ReceiveHistoryEvent(HistoryItem item){
        this.item = item;
    }
}
