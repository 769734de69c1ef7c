/*
 * Stand-in for the system UI shared library's remote animation adapter (com.android.systemui.shared.system.RemoteAnimationAdapterCompat):
 * a runner with the duration of its transition.
 */
package com.android.systemui.shared.system;

public class RemoteAnimationAdapterCompat {
    private final RemoteAnimationRunnerCompat runner;
    private final long duration;
    private final long statusBarTransitionDelay;

    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay) {
        this.runner = runner;
        this.duration = duration;
        this.statusBarTransitionDelay = statusBarTransitionDelay;
    }

    public RemoteAnimationRunnerCompat getRunner() {
        return runner;
    }

    public long getDuration() {
        return duration;
    }

    public long getStatusBarTransitionDelay() {
        return statusBarTransitionDelay;
    }
}
