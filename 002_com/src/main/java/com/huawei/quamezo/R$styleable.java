/*
 * Each int array lists attribute identifiers equal to the R$attr constants, and each index
 * constant names a position in that array. For example, QuameZoLiteView_isHonor is 3, the position
 * of the isHonor identifier.
 */
package com.huawei.quamezo;

public final class R$styleable {
    public static final int VoiceAnimatorView_clearCacheAuto = 0;
    public static final int QuameZoLiteView_honor_idle = 0;
    public static final int QuameZoLiteView_honor_listening = 1;
    public static final int QuameZoLiteView_idle = 2;
    public static final int QuameZoLiteView_isHonor = 3;
    public static final int QuameZoLiteView_listening = 4;
    /**
     * Has a single entry, so VoiceAnimatorView_clearCacheAuto is index 0. Both animator views pass
     * this array to obtainStyledAttributes.
     */
    public static final int[] VoiceAnimatorView = {2130968718};
    public static final int[] QuameZoLiteView = {2130968884, 2130968885, 2130969195, 2130969213, 2130969311};

    private R$styleable() {
    }
}
