/*
 * Completion listener for the bootstrap's queued resource sends. When a send completes, it reads
 * the pending message at the head of messageQueue. For a file message that was not forwarded, it
 * registers HTTP send tasks for the receivers. Completion and failure both call sendNextResource
 * to move the queue on.
 */
package transfer.sdk;

import dz.transfer.core.message.FutureListener;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.proto.MessageType;
import dz.transfer.sdk.wifi.DeviceHolder;
import dz.transfer.util.Logger;

import java.util.List;

class MessageCallback implements FutureListener {
    final TTBootstrap bootstrap;

    MessageCallback(TTBootstrap bootstrap1) {
        bootstrap = bootstrap1;
    }

    @Override
    public void onComplete(MessageFuture messagefuture, dz.transfer.core.message.Message message) {
        Logger.info("TTBootstrap", (new StringBuilder("mf onMessageProgressComplete \u662F\u5426\u8F6C\u53D1\uFF1A")).append(message.handled).toString());
        // peek leaves the entry at the head; this callback reads its message and connection.
        PendingMessage pendingmessage = (PendingMessage)bootstrap.messageQueue.peek();
        // HTTP send tasks are added only for file, non-forwarded messages; relayed copies add
        // none.
        if(pendingmessage.message.isFileType() && !message.handled) {
            if(bootstrap.isServer()) {
                // On the server, the receiver is the device attached to the pending message's
                // connection, and tasks are registered for that device alone.
                TTDevice dev = ((DeviceHolder)pendingmessage.connection.getAttachment()).device;
                Logger.info("TTBootstrap", (new StringBuilder("\u6587\u4EF6\u7C7B\u578B\u7684\u6D88\u606F\u53D1\u9001\u5B8C\u6BD5\uFF0C\u5F53\u524D\u4E3A\u670D\u52A1\u5668,\u4E14\u4E0D\u662F\u8F6C\u53D1\uFF0C\u6DFB\u52A0\u4E00\u4E2A\u4EFB\u52A1\u5230http\u670D\u52A1 remote:")).append(dev).toString());
                // FILE_BUNDLE messages carry children, and each child becomes its own send task.
                if(pendingmessage.message.getType() == MessageType.FILE_BUNDLE.getNumber()) {
                    for(Message msg : (List<Message>) pendingmessage.message.getChildren())
                        bootstrap.httpService.addSendTask(messagefuture.getResponse(), msg, dev, msg.getResourcePaths());
                } else {
                    bootstrap.httpService.addSendTask(messagefuture.getResponse(), pendingmessage.message, dev, pendingmessage.message.getResourcePaths());
                }
            } else {
                // \u53D1\u9001\u4EE5\u540E\u628A\u4EFB\u52A1\u5206\u53D1\u7ED9\u6240\u6709\u5176\u4ED6\u4EBA
                Logger.info("TTBootstrap", (new StringBuilder("\u6587\u4EF6\u7C7B\u578B\u7684\u6D88\u606F\u53D1\u9001\u5B8C\u6BD5\uFF0C\u5F53\u524D\u4E3A\u5BA2\u6237\u7AEF\uFF0C\u4E14\u4E0D\u662F\u8F6C\u53D1\uFF0C\u4E3A\u6BCF\u4E2A\u5176\u4ED6\u5BA2\u6237\u7AEF\u6DFB\u52A0\u4EFB\u52A1\u5230Http\u670D\u52A1")).toString());
                // A client adds one send task per known device, or per child of each device for
                // FILE_BUNDLE messages.
                List list = bootstrap.getDevices();
                // With no other devices nothing is registered, but sendNextResource below still
                // runs.
                if(list == null || list.size() == 0) {
                    Logger.error("TTBootstrap", (new StringBuilder("\u6CA1\u6709\u5176\u4ED6\u5BA2\u6237\u7AEF")).toString());
                } else {
                    Logger.error("TTBootstrap", (new StringBuilder("\u5176\u4ED6\u5BA2\u6237\u7AEF\u6570\u91CF:")).append(list.size()).toString());
                    // Tasks multiply by device: a FILE_BUNDLE with 3 children sent from a client
                    // to 2 known devices registers 6 tasks.
                    for(TTDevice dev : (List<TTDevice>) list) {
                        Logger.info("TTBootstrap", (new StringBuilder("\u4E3A\u5BA2\u6237\u7AEF\u6DFB\u52A0\u4EFB\u52A1device:")).append(dev).toString());
                        if(pendingmessage.message.getType() == MessageType.FILE_BUNDLE.getNumber()) {
                            for(Message msg : (List<Message>) pendingmessage.message.getChildren())
                                bootstrap.httpService.addSendTask(messagefuture.getResponse(), msg, dev, msg.getResourcePaths());
                        } else {
                            bootstrap.httpService.addSendTask(messagefuture.getResponse(), pendingmessage.message, dev, pendingmessage.message.getResourcePaths());
                        }
                    }

                }
            }
        }
        // Reached on every path, including non-file and forwarded messages, so each completion
        // advances the queue exactly once.
        bootstrap.sendNextResource();
    }

    /**
     * Progress is ignored; only completion and failure act.
     */
    @Override
    public void onProgress(MessageFuture messagefuture, dz.transfer.core.message.Message message, long l,
        long l1) {
    }

    @Override
    public void onFailure(MessageFuture messagefuture, dz.transfer.core.message.Message message) {
        Logger.info("TTBootstrap", (new StringBuilder("mf onMessageFailure")).toString());
        // A failure registers no HTTP task and only advances the queue.
        bootstrap.sendNextResource();
    }
}
