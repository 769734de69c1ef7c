/*
 * Holds a single named int identifier, 0x7f090000, as a compile-time constant in a class other
 * classes cannot instantiate.
 */
package com.huawei.draleria.base;

public final class R$fraction
{

    public static final int hwprogressbar_comet_tail_alpha_transfer_factor = 0x7f090000;

    private R$fraction()
    {
    }
}
