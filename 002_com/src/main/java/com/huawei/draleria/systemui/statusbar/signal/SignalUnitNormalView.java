/*
 * Single SIM signal unit showing a strength icon and a type icon from drawable resource ids set
 * through setMobileSignalData. The ids are kept in fields and applied by updateIcons whenever the
 * icon views exist, which is only between onAttachedToWindow and onDetachedFromWindow, so ids set
 * while detached appear at the next attach. Attaching also tints both icons for the current theme
 * and sends a local broadcast within the app's own package.
 */
package com.huawei.draleria.systemui.statusbar.signal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

public class SignalUnitNormalView extends LinearLayout implements DraleRiaSignalClusterView.DraleRiaSignalUnitView {
    int strengthResId;
    protected ImageView strengthIcon;
    int typeResId;
    protected ImageView typeIcon;
    int subId = 0;

    public SignalUnitNormalView(Context context) {
        this(context, null);
    }

    public SignalUnitNormalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignalUnitNormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // typeResId starts at -1 and strengthResId at a default drawable, so a freshly attached
        // unit shows only the strength icon.
        this.strengthResId = -1;
        this.typeResId = -1;
        this.strengthResId = R.drawable.hwimagebutton_capsule_default_emui;
    }

    protected void updateView(ImageView targetImage, int resId) {
        if (targetImage != null) {
            // The view whose id matches the one looked up as typeIcon is always hidden, whatever
            // resId is; any other view shows the drawable only for a positive id and is hidden for
            // 0 or -1.
            if (targetImage.getId() == 2131296911) {
                targetImage.setVisibility(8);
                return;
            }
            DraleRiaLog.info("SignalUnitNormalView ", "updateView resId: " + resId + ", targetView:" + targetImage);
            if (resId > 0) {
                targetImage.setVisibility(0);
                targetImage.setImageDrawable(getContext().getDrawable(resId));
                return;
            }
            targetImage.setVisibility(8);
        }
    }

    protected void updateIcons() {
        updateView(this.strengthIcon, this.strengthResId);
        updateTypeIcon();
    }

    protected void updateTypeIcon() {
        updateView(this.typeIcon, this.typeResId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.strengthIcon = (ImageView) findViewById(2131296898);
        this.typeIcon = (ImageView) findViewById(2131296911);
        boolean isDark = ThemeConfigManager.getInstance().isDarkMode();
        // Light mode uses this fixed color with 0.9 alpha; dark mode reads a theme color and uses
        // full alpha.
        int colorTheme = -16777216;
        if (isDark) {
            colorTheme = getContext().getColor(R.color.signal_unit_normal_view_color_theme);
        }
        if (this.strengthIcon != null) {
            this.strengthIcon.setColorFilter(colorTheme);
            this.strengthIcon.setAlpha(isDark ? 1.0f : 0.9f);
        }
        if (this.typeIcon != null) {
            this.typeIcon.setColorFilter(colorTheme);
            this.typeIcon.setAlpha(isDark ? 1.0f : 0.9f);
        }
        updateIcons();
        // The intent is limited to this app's package and sent through LocalBroadcastManager, so
        // it stays inside the process.
        Intent onAttachIntent = new Intent("com.huawei.draleria.signalclusterview.onAttach");
        onAttachIntent.setPackage(getContext().getPackageName());
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.sendBroadcast(onAttachIntent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the references makes updateView skip both icons while detached;
        // setMobileSignalData then only stores the ids.
        this.strengthIcon = null;
        this.typeIcon = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setExtData(int slotIndex, int subId, int netType, boolean isRoaming, int[] extData) {
        // Only the subscription id is kept; the other arguments are not stored.
        this.subId = subId;
    }

    @Override
    public void setMobileSignalData(int mobileLevelId, int typeId) {
        DraleRiaLog.info("SignalUnitNormalView ", "setMobileSignalData = " + typeId);
        this.strengthResId = mobileLevelId;
        this.typeResId = typeId;
        updateIcons();
    }
}
