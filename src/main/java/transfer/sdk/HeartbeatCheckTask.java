/*
 * Timer task that runs the bootstrap's keep-alive check each time it fires.
 */
package transfer.sdk;

import java.util.TimerTask;

class HeartbeatCheckTask extends TimerTask {
    final TTBootstrap bootstrap;

    HeartbeatCheckTask(TTBootstrap bootstrap1) {
        super();
        bootstrap = bootstrap1;
    }

    @Override
    public void run() {
        bootstrap.checkKeepAlive();
    }
}
