/*
 * Timer task that sends one heartbeat over the bootstrap's clientConnection on each run. Any
 * exception from the send is logged, and stopKeepAlive is then called so the failing send is not
 * retried by this path.
 */
package transfer.sdk;

import dz.transfer.util.Logger;

import java.util.TimerTask;

class KeepAliveTask extends TimerTask {
    final TTBootstrap bootstrap;

    KeepAliveTask(TTBootstrap bootstrap1) {
        super();
        bootstrap = bootstrap1;
    }

    @Override
    public void run() {
        try {
            bootstrap.sendHeartbeat(bootstrap.clientConnection);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.error("TTBootstrap#KeepAlive", (new StringBuilder("sendKeepAlive exp:")).append(exception.getMessage()).toString());
            bootstrap.stopKeepAlive();
        }
    }
}
