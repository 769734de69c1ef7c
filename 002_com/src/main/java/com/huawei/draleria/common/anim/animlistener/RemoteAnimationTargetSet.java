/*
 * Groups the targets of one transition with a copy filtered to a single mode and a queue of
 * surface appliers. releaseTargets releases every target in the original array only once no
 * applier is queued. While one is queued, it polls that applier and re-runs itself after the
 * applier's next apply. Each queued applier therefore delays the release by one apply.
 */
package com.huawei.draleria.common.anim.animlistener;

import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;

import app.util3.DraleRiaLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * The RemoteAnimationTargetSet.
 */
public class RemoteAnimationTargetSet {
    /**
     * This holds appliers whose next apply must happen before the targets are released. Each
     * releaseTargets call consumes at most one of them.
     */
    private final Queue<SyncRtSurfaceTransactionApplierCompat> applierQueue = new ArrayDeque<>(1);

    private final RemoteAnimationTargetCompat[] targets;
    /**
     * Holds the targets whose mode equals mode. It is empty when the input array is null or
     * nothing matches.
     */
    private final RemoteAnimationTargetCompat[] targetsByMode;
    private final int mode;
    private final RecentsAnimationControllerCompat controller;
    private final boolean isFromRecents;
    private final Consumer<RemoteAnimationTargetSet> finishCallback;

    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] targets, int mode) {
        this(targets, mode, null, false, null);
    }

    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] targets, int mode,
            RecentsAnimationControllerCompat controller, boolean isFromRecents,
            Consumer<RemoteAnimationTargetSet> finishCallback) {
        List<RemoteAnimationTargetCompat> tmpTargets = new ArrayList<>(2);
        if (targets != null) {
            for (RemoteAnimationTargetCompat target : targets) {
                // Elements must be non-null here, because mode is read directly from each one.
                if (target.mode == mode) {
                    tmpTargets.add(target);
                }
            }
        }
        // The unfiltered array is kept because releaseTargets releases every target, not only the
        // ones filtered by mode.
        this.targets = targets;
        this.targetsByMode = tmpTargets.toArray(new RemoteAnimationTargetCompat[tmpTargets.size()]);
        this.mode = mode;
        this.controller = controller;
        this.isFromRecents = isFromRecents;
        this.finishCallback = finishCallback;
    }

    /**
     * addApplier
     *
     * @param applier The SyncRtSurfaceTransactionApplierCompat
     */
    public void addApplier(SyncRtSurfaceTransactionApplierCompat applier) {
        applierQueue.add(applier);
    }

    /**
     * release targets
     */
    public void releaseTargets() {
        // Example: with one applier added, the first call polls it and schedules itself after that
        // applier's apply. The second call then finds the queue empty and releases everything.
        SyncRtSurfaceTransactionApplierCompat applier = applierQueue.poll();
        if (applier == null) {
            DraleRiaLog.info("RemoteAnimationTargetSet ", "target has released.");
            // A null array counts as empty; null entries are skipped with a warning.
            for (RemoteAnimationTargetCompat t : targets == null ? new RemoteAnimationTargetCompat[0] : targets) {
                if (t == null) {
                    DraleRiaLog.warn("RemoteAnimationTargetSet ", " release target is null");
                    continue;
                }
                // Each release is wrapped separately, so a target that throws an Exception or an
                // Error does not stop the rest from being released.
                try {
                    t.release();
                } catch (Exception exception) {
                    DraleRiaLog.error("RemoteAnimationTargetSet ", " release throw Exception");
                } catch (Error error) {
                    DraleRiaLog.error("RemoteAnimationTargetSet ", " release throw Error");
                }
            }
        } else {
            // The method reference calls releaseTargets again after the apply, which repeats until
            // the queue is drained.
            applier.addAfterApplyCallback(this::releaseTargets);
        }
    }
}
