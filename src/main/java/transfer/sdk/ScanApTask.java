/*
 * Timer task that runs one AP scan with the bootstrap's context each time it fires.
 */
package transfer.sdk;

import java.util.TimerTask;

class ScanApTask extends TimerTask {
    final TTBootstrap bootstrap;

    ScanApTask(TTBootstrap bootstrap1) {
        super();
        bootstrap = bootstrap1;
    }

    @Override
    public void run() {
        bootstrap.scanAp(bootstrap.context);
    }
}
