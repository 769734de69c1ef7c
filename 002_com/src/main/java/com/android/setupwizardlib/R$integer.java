/*
 * One int handle for a transition duration resource, zero until assigned.
 */
package com.android.setupwizardlib;

public final class R$integer {
    public static int suwTransitionDuration;
}
