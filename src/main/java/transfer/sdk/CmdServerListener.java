package transfer.sdk;

import dz.transfer.sdk.service.UdpService;
import dz.transfer.util.Logger;

/**
 * UDP command service whose start and stop are passed on to the bootstrap.
 */
class CmdServerListener extends UdpService {
    final TTBootstrap bootstrap;

    CmdServerListener(TTBootstrap bootstrap1) {
        super();
        bootstrap = bootstrap1;
    }

    @Override
    public void onRunningChanged(boolean flag) {
        Logger.info("TTBootstrap", (new StringBuilder()).append("mCmdServer started:").append(flag).toString());
        // Forwards the running flag unchanged, so false also reaches the bootstrap.
        bootstrap.onUdpRunningChanged(flag);
    }
}
