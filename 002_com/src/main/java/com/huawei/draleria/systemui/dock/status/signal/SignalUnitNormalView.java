/*
 * Shows one signal unit as a primary level icon and a secondary icon, tinted to the current theme.
 * setMobileSignalData stores the icon ids, and updateAllIcons draws them through updateView. The
 * icon views are found on attach and cleared on detach. Updates made while detached are therefore
 * only stored, and they are drawn at the next attach. After its first draw on attach, the view
 * sends a broadcast inside the app.
 */
package com.huawei.draleria.systemui.dock.status.signal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.display6.CarDisplayUtils;

import app.theme.ThemeManager;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.Optional;

public class SignalUnitNormalView extends LinearLayout implements DraleRiaSignalClusterView.DraleRiaSignalUnitView {
    protected ImageView primaryIcon;
    protected ImageView secondaryIcon;
    /**
     * Set by setExtData only.
     */
    int mExtLevel = 0;
    /**
     * -1 means no icon, because updateView hides the view for any id that is not positive.
     */
    int secondIconId = -1;
    int primaryIconId = R.drawable.draleria_signal_unknown;
    private boolean mIsDarkTheme;

    public SignalUnitNormalView(Context context) {
        this(context, null);
    }

    public SignalUnitNormalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignalUnitNormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A light theme gets a black tint at 0.9 alpha. A dark theme gets the dock_signal_icon_tint
     * colour at full alpha.
     */
    private void applyColorFilter(boolean isDarkTheme) {
        int blackColor = Color.BLACK;
        if (isDarkTheme) {
            blackColor = getContext().getColor(R.color.dock_signal_icon_tint);
        }
        if (primaryIcon != null) {
            primaryIcon.setColorFilter(blackColor);
            primaryIcon.setAlpha(isDarkTheme ? 1.0f : 0.9f);
        }

        if (secondaryIcon != null) {
            secondaryIcon.setColorFilter(blackColor);
            secondaryIcon.setAlpha(isDarkTheme ? 1.0f : 0.9f);
        }
    }

    /**
     * Reloads each drawable from the supplied context, but only for positive ids that resolve. It
     * uses both icon views directly, so it is meant to run while attached.
     */
    public void applyTheme(Context context, boolean isDarkTheme) {
        mIsDarkTheme = isDarkTheme;
        applyColorFilter(mIsDarkTheme);

        if (primaryIconId > 0 && context.getDrawable(primaryIconId) != null) {
            primaryIcon.setImageDrawable(context.getDrawable(primaryIconId));
        }

        if (secondIconId > 0 && context.getDrawable(secondIconId) != null) {
            secondaryIcon.setImageDrawable(context.getDrawable(secondIconId));
        }
    }

    protected void updateAllIcons() {
        updateView(primaryIcon, primaryIconId);
        updateSecondIcon();
    }

    /**
     * A null view is skipped, which makes any call before attach or after detach do nothing.
     */
    protected void updateView(ImageView targetView, int iconId) {
        if (targetView == null) {
            return;
        }
        // The second level view is always hidden.
        if (targetView.getId() == R.id.draleria_mobile_signalcluster_level_second) {
            // secondaryIcon is found by this id, so every updateSecondIcon call ends here with the
            // view hidden.
            targetView.setVisibility(View.GONE);
            return;
        }
        DraleRiaLog.info("SignalUnitNormalView ", "updateView resId: " + iconId + ", targetView:" + targetView);
        // A positive id shows the view. 0 or -1 hides it.
        if (iconId > 0) {
            targetView.setVisibility(View.VISIBLE);
            // In night mode the drawable comes from the car display context, otherwise from this
            // view's own context. If that context is absent, the view is left visible with its
            // previous drawable.
            Optional<Context> context = CommonUtil.isNightMode(getContext())
                    ? CarDisplayUtils.getCarDisplayContext()
                    : Optional.ofNullable(getContext());
            if (!context.isPresent()) {
                DraleRiaLog.error("SignalUnitNormalView ", "display context is null.");
                return;
            }
            targetView.setImageDrawable(context.get().getDrawable(iconId));
        } else {
            targetView.setVisibility(View.GONE);
        }
    }

    protected void updateSecondIcon() {
        updateView(secondaryIcon, secondIconId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        primaryIcon = findViewById(R.id.draleria_mobile_signalcluster_level);
        secondaryIcon = findViewById(R.id.draleria_mobile_signalcluster_level_second);

        // In night mode the dark flag comes from ThemeConfigManager, otherwise from ThemeManager.
        boolean isDarkMode = CommonUtil.isNightMode(getContext())
                ? ThemeConfigManager.getInstance().isDarkMode()
                : ThemeManager.getInstance().isDarkMode();
        mIsDarkTheme = isDarkMode;
        applyColorFilter(mIsDarkTheme);

        updateAllIcons();
        // Announces the attach after the icons are drawn, limited to this app's own package.
        Intent intent = new Intent("com.huawei.draleria.signalclusterview.onAttach");
        intent.setPackage(getContext().getPackageName());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        if (manager != null) {
            manager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After the references are dropped, updateView ignores these icons until the next attach
        // looks them up again.
        primaryIcon = null;
        secondaryIcon = null;
        super.onDetachedFromWindow();

    }

    @Override
    public void setMobileSignalData(int filteredIconId, int secondIconId) {
        DraleRiaLog.info("SignalUnitNormalView ", "setMobileSignalData = " + secondIconId);
        this.primaryIconId = filteredIconId;
        this.secondIconId = secondIconId;
        updateAllIcons();
    }

    @Override
    public void setExtData(int physicalId, int level, int type, boolean adjust, int[] signalArray) {
        this.mExtLevel = level;
    }
}
