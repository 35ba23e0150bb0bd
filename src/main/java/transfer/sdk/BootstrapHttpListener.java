/*
 * HTTP service listener for the bootstrap that adds no behaviour to HttpServerListener. Its one
 * override passes the running flag to the superclass, which reports it to the bootstrap.
 */
package transfer.sdk;

import dz.transfer.sdk.task.TaskStatusListener;

class BootstrapHttpListener extends HttpServerListener {
    final TTBootstrap bootstrap;

    BootstrapHttpListener(TTBootstrap bootstrap1, IdGenerator idgenerator, TaskStatusListener taskstatuslistener, TaskStatusListener taskstatuslistener1) {
        super(bootstrap1, idgenerator, taskstatuslistener, taskstatuslistener1);
        bootstrap = bootstrap1;
    }

    @Override
    public void onRunningChanged(boolean flag) {
        super.onRunningChanged(flag);
    }
}
