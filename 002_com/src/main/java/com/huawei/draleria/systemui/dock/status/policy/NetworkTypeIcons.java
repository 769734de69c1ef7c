/*
 * Defines the mobile icon sets used by this package, one MobileIcons descriptor per network type
 * label (3G, WFC, Unknown, E, 1X, G, H). Every descriptor is built from the same shared table of
 * data-connection drawables and the same default signal drawable, and they differ only in the
 * label and the last constructor argument. WFC and Unknown pass 0 in that last position; the other
 * five pass a drawable named for their type. The descriptors are package-private static finals, so
 * they are created once when the class loads and are shared by all callers.
 */
package com.huawei.draleria.systemui.dock.status.policy;

import com.huawei.draleria.R;

/**
 * It is used for network icon's info for 3g/e/g/1x and so on
 *
 */
public class NetworkTypeIcons {
    /**
     * Two rows of six drawables each; the second row repeats the first with the roam variants, so
     * index i in row 0 pairs with index i in row 1, and both rows must keep the same length and
     * order. Every descriptor below is given this same array, so an edit here changes all network
     * types at once.
     */
    private static final int[][] iconIds = {
            {
                    R.drawable.stat_sys_data_fully_connected_1,
                    R.drawable.stat_sys_data_fully_connected_2,
                    R.drawable.stat_sys_data_fully_connected_3,
                    R.drawable.stat_sys_data_fully_connected_4,
                    R.drawable.stat_sys_data_fully_connected_extra_1,
                    R.drawable.stat_sys_data_fully_connected_extra_e256,
            },
            {
                    R.drawable.stat_sys_data_fully_connected_roam_1,
                    R.drawable.stat_sys_data_fully_connected_roam_2,
                    R.drawable.stat_sys_data_fully_connected_roam_3,
                    R.drawable.stat_sys_data_fully_connected_roam_4,
                    R.drawable.stat_sys_data_fully_connected_extra_roam_1,
                    R.drawable.stat_sys_data_fully_connected_extra_roam_e256,
            },
    };

    static final MobileSignalController.MobileIcons type3G =
            new MobileSignalController.MobileIcons("3G", NetworkTypeIcons.iconIds,
                    R.drawable.draleria_ic_signal_default,
                    R.drawable.stat_sys_data_fully_connected_3g);

    /**
     * Unlike 3G, E, 1X, G and H, this descriptor passes 0 as the last argument instead of a
     * type-specific drawable; typeUnknown below does the same.
     */
    static final MobileSignalController.MobileIcons typeWfc =
            new MobileSignalController.MobileIcons("WFC", NetworkTypeIcons.iconIds,
                    R.drawable.draleria_ic_signal_default, 0);

    static final MobileSignalController.MobileIcons typeUnknown =
            new MobileSignalController.MobileIcons("Unknown", NetworkTypeIcons.iconIds,
                    R.drawable.draleria_ic_signal_default,0);

    static final MobileSignalController.MobileIcons typeE =
            new MobileSignalController.MobileIcons("E", NetworkTypeIcons.iconIds,
                    R.drawable.draleria_ic_signal_default,
                    R.drawable.stat_sys_data_fully_connected_e);

    static final MobileSignalController.MobileIcons type1X =
            new MobileSignalController.MobileIcons("1X", NetworkTypeIcons.iconIds,
                    R.drawable.draleria_ic_signal_default,
                    R.drawable.stat_sys_data_fully_connected_1x);

    static final MobileSignalController.MobileIcons typeG =
            new MobileSignalController.MobileIcons("G", NetworkTypeIcons.iconIds,
                    R.drawable.draleria_ic_signal_default,
                    R.drawable.stat_sys_data_fully_connected_g);

    static final MobileSignalController.MobileIcons typeH =
            new MobileSignalController.MobileIcons("H", NetworkTypeIcons.iconIds,
                    R.drawable.draleria_ic_signal_default,
                    R.drawable.stat_sys_data_fully_connected_h);
}
