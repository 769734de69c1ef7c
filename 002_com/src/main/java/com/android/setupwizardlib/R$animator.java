/*
 * Same four slide names as the anim handles, kept as a separate set of int handles that read zero
 * until assigned.
 */
package com.android.setupwizardlib;

public final class R$animator {
    public static int suw_slide_back_in;
    public static int suw_slide_back_out;
    public static int suw_slide_next_in;
    public static int suw_slide_next_out;
}
