/*
 * Timer task that repeatedly asks the bootstrap to find the access-point creator while the hotspot
 * join holds, counting each request in the bootstrap's scanCounter. Once the count reaches the
 * configured maximum, or hotspotConnecting turns false, it stops the interval, drops the hotspot,
 * reports error 1 and stops everything.
 */
package transfer.sdk;

import dz.transfer.util.Logger;

import java.util.TimerTask;

class ApCreatorScanTask extends TimerTask {
    final TTBootstrap bootstrap;

    ApCreatorScanTask(TTBootstrap bootstrap1) {
        super();
        bootstrap = bootstrap1;
    }

    @Override
    public void run() {
        // A request is sent only while scanCounter is below getMaxScanCount() and
        // hotspotConnecting is true. For example, with a maximum of 3 and a counter starting at 0,
        // runs at 0, 1 and 2 send requests, and the fourth run gives up.
        if(!(bootstrap.scanCounter >= bootstrap.config.getMaxScanCount() || !bootstrap.hotspotConnecting)) {
            bootstrap.requestApCreator();
            bootstrap.scanCounter++;
            return;
        } else {
            Logger.debug("TTBootstrap", (new StringBuilder("\u626B\u63CF")).append(bootstrap.scanCounter).append("\u6B21AP\u521B\u5EFA\u8005\u4E86\uFF0C\u8FD8\u6CA1\u6709\u626B\u63CF\u5230\uFF0C\u7B97\u8FDE\u63A5\u5931\u8D25").append(", \u6216\u8005\u6CA1\u6709\u8FDE\u63A5\u5230\u70ED\u70B9").toString());
            bootstrap.stopApCreatorInterval();
            bootstrap.disconnectHotspot();
            bootstrap.onError(1);
            bootstrap.stopAll();
            return;
        }

    }
}
