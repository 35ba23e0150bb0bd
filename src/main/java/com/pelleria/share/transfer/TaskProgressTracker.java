/*
 * Combines the transfer tasks of one batch into an average percentage and a finished flag.
 * updateTask stores each task by id and recomputes the totals, and recomputing is throttled while
 * tasks are still running. consumeChanged then tells the caller whether a fresh snapshot should be
 * published. The listener posts the tracker itself on the bus, so subscribers read its public
 * fields directly.
 */
package com.pelleria.share.transfer;

import com.pelleria.share.log.Logger;

import dz.transfer.sdk.model.TaskStatus;
import dz.transfer.sdk.model.TransferTask;

import java.util.HashMap;
import java.util.Iterator;

public class TaskProgressTracker implements Cloneable {

    /**
     * Maps taskId to TransferTask; if an id is already present, the object stored first is kept.
     */
    public HashMap tasks = new HashMap();
    public int totalProgress;
    public boolean finished;
    public long totalBytes;

    private long lastNotifyTime;
    private boolean changed;

    private void recalculateProgress() {
        int progress = 0;
        // finished stays true only while every task checked is SUCESS or FAILED; the first
        // unfinished task stops both the checking and the logging.
        boolean isFinished = true;

        boolean logStatus = true;
        Iterator it = tasks.values().iterator();
        while (it.hasNext()) {
            TransferTask task = (TransferTask) it.next();
            progress += task.getProgress();
            if (logStatus) {
                Logger.debug("TransferManager", "updateStatus:" + task.status + " task:" + task.taskId);
                if (task.status != TaskStatus.SUCESS && task.status != TaskStatus.FAILED) {
                    logStatus = false;
                    isFinished = false;
                }
            }
        }

        // Integer average of the per-task progress, e.g. tasks at 40 and 70 give 11000 / 200 = 55;
        // the map is never empty here because updateTask inserts before it recalculates.
        totalProgress = (int) (progress * 100f) / (tasks.size() * 100);
        finished = isFinished;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public void updateTask(TransferTask task) {
        if (!tasks.containsKey(task.taskId)) {
            tasks.put(task.taskId, task);
        }

        // A final status always marks changed, so completion and failure are published even inside
        // the one-second window.
        if (task.status == TaskStatus.FAILED || task.status == TaskStatus.SUCESS) {
            changed = true;
            recalculateProgress();
        } else {
            // The first in-progress update recalculates without marking changed; later ones mark
            // changed only when more than 1000 ms have passed since the last one, so progress is
            // published at most about once a second.
            if (lastNotifyTime == 0L) {
                lastNotifyTime = System.currentTimeMillis();
                recalculateProgress();
            } else if (System.currentTimeMillis() - lastNotifyTime > 1000) {
                changed = true;
                lastNotifyTime = System.currentTimeMillis();
                recalculateProgress();
            }
        }
    }

    /**
     * Read-and-reset: each change is reported to exactly one caller, which should call this right
     * after updateTask.
     */
    public boolean consumeChanged() {
        boolean temp = changed;
        changed = false;
        return temp;
    }

    public int getFailedCount() {
        int count = 0;
        Iterator it = tasks.values().iterator();
        while (it.hasNext()) {
            TransferTask task = (TransferTask) it.next();
            if (task.status == TaskStatus.FAILED) {
                count++;
            }
        }

        return count;
    }

    public boolean isSuccess() {
        // True only when every task reached a final status and none of them is FAILED.
        return finished && getFailedCount() == 0;
    }

    /**
     * Only the task map is emptied; totalProgress, finished and the throttle timestamp keep their
     * last values.
     */
    public void clearTasks() {
        tasks.clear();
    }
}
