package com.android.setupwizardlib;

/**
 * Five string handles, each zero until assigned: two secondary font names and the back, more and
 * next button labels.
 */
public final class R$string {
    public static int suwFontSecondary;
    public static int suwFontSecondaryMedium;
    public static int suw_back_button_label;
    public static int suw_more_button_label;
    public static int suw_next_button_label;
}
