/*
 * Runnable that maps a numeric task id to one static engine call: 0 runs
 * AliRtcEngine.runQueuedTask, 1 runs AliRtcEngine.runPostedTask, and any other id runs
 * AliRtcEngineImpl.runEngineTask.
 */
package com.alivc.rtc;

public final class EngineTask implements Runnable {
    public final int taskId;
    public EngineTask(int taskId) {
        this.taskId = taskId;
    }
    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                AliRtcEngine.runQueuedTask();
                return;
            case 1:
                AliRtcEngine.runPostedTask();
                return;
            default:
                AliRtcEngineImpl.runEngineTask();
                return;
        }
    }
}
