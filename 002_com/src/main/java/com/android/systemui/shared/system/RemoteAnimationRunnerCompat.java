/*
 * Stand-in for the system UI shared library's remote animation runner (com.android.systemui.shared.system.RemoteAnimationRunnerCompat):
 * what the window manager calls when a remote app transition starts or is cancelled.
 */
package com.android.systemui.shared.system;

public interface RemoteAnimationRunnerCompat {
    void onAnimationStart(int transit, RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers,
            RemoteAnimationTargetCompat[] nonApps, Runnable finishedCallback);

    void onAnimationCancelled();
}
