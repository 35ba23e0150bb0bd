/*
 * Hands out increasing message, task and device ids from static counters, so all instances in the
 * process share one sequence per kind. Each counter has its own lock object, and the first id of
 * each kind is 1. setMessageId moves only the message sequence.
 */
package transfer.sdk;

import dz.transfer.util.Logger;

public class DefaultIdGenerator implements IdGenerator {
    private static int messageIdCounter = 0;
    private static int taskIdCounter = 0;
    private static int deviceIdCounter = 0;
    static Integer messageIdLock;
    static Integer taskIdLock;
    static Integer spareLock;
    static Integer deviceIdLock;
    static {
        messageIdLock = Integer.valueOf(0);
        taskIdLock = Integer.valueOf(0);
        spareLock = Integer.valueOf(0);
        deviceIdLock = Integer.valueOf(0);
    }

    @Override
    public int nextMessageId() {
        int id = 0;
        synchronized(DefaultIdGenerator.messageIdLock) {
            // Read, increment and store happen under one lock, so concurrent callers get distinct
            // ids.
            id = DefaultIdGenerator.messageIdCounter + 1;
            DefaultIdGenerator.messageIdCounter = id;
            Logger.info("TTIDGenerator", (new StringBuilder("newMessageId:")).append(id).toString());
        }
        return id;
    }

    @Override
    public void setMessageId(int newid) {
        // Locked as nextMessageId is, so the two cannot interleave; the next id will be newid + 1.
        synchronized(DefaultIdGenerator.messageIdLock) {
            DefaultIdGenerator.messageIdCounter = newid;
        }
    }

    @Override
    public int nextTaskId() {
        int id = 0;
        synchronized(DefaultIdGenerator.taskIdLock) {
            // Task ids count separately from message ids; the first task gets 1 even after many
            // messages.
            id = DefaultIdGenerator.taskIdCounter + 1;
            DefaultIdGenerator.taskIdCounter = id;
            Logger.info("TTIDGenerator", (new StringBuilder("newTaskId:")).append(id).toString());
        }
        return id;
    }

    @Override
    public int nextDeviceId() {
        int id = 0;
        synchronized(DefaultIdGenerator.deviceIdLock) {
            // Device ids also run on their own counter. The decoder takes one for every connect
            // request, including refused ones.
            id = DefaultIdGenerator.deviceIdCounter + 1;
            DefaultIdGenerator.deviceIdCounter = id;
            Logger.info("TTIDGenerator", (new StringBuilder("newDeviceId:")).append(id).toString());
        }
        return id;
    }
}
