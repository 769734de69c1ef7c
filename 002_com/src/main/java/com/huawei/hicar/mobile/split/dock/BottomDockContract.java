package com.huawei.hicar.mobile.split.dock;

import android.graphics.drawable.Drawable;

import com.huawei.draleria.mobile.split.drivestate.IDriveMode;

import java.util.HashMap;
import java.util.Optional;

/**
 * Bottom dock base interface
 */
public interface BottomDockContract {

    /**
     * Interface view
     */
    interface BottomView {
        /**
         * Set dock app icon
         */
        void setDockAppIcon(int state, Optional<Drawable> drawable);

        /**
         * Set icon click listener
         */
        void setIconClickListener(IDriveMode driveMode, HashMap<Integer, String> pkgMap, boolean isCard);

        /**
         * Update main icon
         */
        void updateMainIcon(boolean isHome);
    }

    /**
     * Interface present
     */
    interface BottomPresenter {
        /**
         * Update dock
         */
        void updateDock(boolean isHome, int state);

        /**
         * Update dock app icon
         */
        void updateDockAppIcon(int state);

        /**
         * Change view
         */
        void changeView(BottomDockView bottomDockView);
    }
}
