/*
 * Stand-in for the system UI shared library's recents animation controller
 * (com.android.systemui.shared.system.RecentsAnimationControllerCompat): the controller of a transition from recents,
 * which only the system's recents hands out; the app keeps it with its targets.
 */
package com.android.systemui.shared.system;

public class RecentsAnimationControllerCompat {
}
