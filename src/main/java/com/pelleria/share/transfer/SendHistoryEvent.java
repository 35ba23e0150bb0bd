/*
 * Bus event carrying the history record saved for one completed sent task.
 */
package com.pelleria.share.transfer;

import com.pelleria.share.history.HistoryItem;

public class SendHistoryEvent {

    public HistoryItem item;
    public SendHistoryEvent(HistoryItem item){
        this.item = item;
    }
}
