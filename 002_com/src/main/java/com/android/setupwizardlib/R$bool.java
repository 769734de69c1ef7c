/*
 * One int handle for a tablet-layout flag, reading zero until assigned.
 */
package com.android.setupwizardlib;

public final class R$bool {
    public static int suwUseTabletLayout;
}
