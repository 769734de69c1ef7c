/*
 * Watches a directory for file events and passes trace-file events to the ANR monitor, which
 * decides whether an ANR happened. The monitor's lastAnrTime field is shared state that limits
 * recording to one ANR per 15 seconds.
 */
package com.huawei.agconnect.apms;

import android.os.FileObserver;

public class AnrFileObserver extends FileObserver {
    public final AnrMonitor anrMonitor;

    public AnrFileObserver(AnrMonitor monitor, String path, int mask) {
        super(path, mask);
        this.anrMonitor = monitor;
    }

    @Override
    public void onEvent(int event, String path) {
        // FileObserver can pass a null path, for example for events on the watched directory
        // itself.
        if (path == null) {
            return;
        }
        try {
            String fullPath = "/data/anr/" + path;
            // only record trace info.
            if (!fullPath.contains("trace")) {
                return;
            }

            if (Agent.isDisabled()) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // ignore events within 15 seconds of the last recorded one
            if (currentTimeMillis - anrMonitor.lastAnrTime < 15000L || !anrMonitor.checkAnr()) {
                return;
            }
            anrMonitor.lastAnrTime = currentTimeMillis;
        } catch (Exception ex) {
            Logger.LOG.error("failed to observer anr file, " + ex.getMessage());
        }
    }
}
