/*
 * Offers one shared cached thread pool for one-off tasks and a single repeating Timer. Creating a
 * timer cancels the previous one first under the same lock, so at most one autofocus task is
 * scheduled at a time.
 */
package com.cydanex.tscan.view.camera.camera;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work for the camera and result screens, and the camera's autofocus timer.
 */
public class CameraThreadPool {
    private static final long AUTO_FOCUS_PERIOD = 2000;
    /**
     * A cached pool reuses idle threads or starts new ones on demand, so a task never waits behind
     * a busy thread.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static Timer autoFocusTimer;

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    // 定时对焦，替换之前的定时器
    public static synchronized void createAutoFocusTimerTask(final Runnable runnable) {
        cancelAutoFocusTimer();
        autoFocusTimer = new Timer();
        // Delay 0 and period 2000 ms: the task runs at once on the Timer's own thread, then every
        // two seconds until cancelled.
        autoFocusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }, 0, AUTO_FOCUS_PERIOD);
    }

    public static synchronized void cancelAutoFocusTimer() {
        if (autoFocusTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and a fresh
            // Timer is made next time.
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
    }
}
