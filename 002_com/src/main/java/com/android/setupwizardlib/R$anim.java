/*
 * Four int handles for slide animations; none has an initializer, so each reads zero until
 * assigned.
 */
package com.android.setupwizardlib;

public final class R$anim {
    public static int suw_slide_back_in;
    public static int suw_slide_back_out;
    public static int suw_slide_next_in;
    public static int suw_slide_next_out;
}
