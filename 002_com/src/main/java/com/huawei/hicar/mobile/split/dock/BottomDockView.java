/*
 * Builds the bottom dock bar, which holds home, navigation, music and common app icons. When
 * FoldScreenUtils.isFoldable() is true it also runs a voice button and keeps the clock, battery
 * and signal views themed. onFinishInflate looks up the views, adds touch scale feedback, loads
 * and blurs the wallpaper and anchors the mask view. onAttachedToWindow registers for events and
 * theme callbacks, and onDetachedFromWindow undoes this and releases the voice switch. The
 * presenter pushes icons through setDockAppIcon and click handlers through setIconClickListener,
 * using keys 1, 2 and 3 for navigation, music and common. A theme change reloads the wallpaper and
 * resets default icons for app types with nothing installed.
 */
package com.huawei.hicar.mobile.split.dock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.base.view.SingleClickListener;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.mobile.split.drivestate.IDriveMode;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.mobile.voice.IVoiceModeSwitch;
import com.huawei.draleria.mobile.voice.QuameZoAnimationManager;
import com.huawei.draleria.systemui.dock.status.policy.CarBatteryManager;
import com.huawei.draleria.systemui.dock.status.policy.DraleRiaNetworkControllerImpl;
import com.huawei.draleria.systemui.dock.status.signal.SignalClusterView;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import app.display4.FoldScreenUtils;

import drivemode.PermissionCodeEvent;

import app.util3.DraleRiaLog;

import app.mobile.MobileCommonManager;
import app.mobile.PhoneWallpaperHelper;
import app.mobile.ScaleAnimationHelper;

import proxy.VoiceCapabilityProxy;

import app.theme.ThemeManager;

import java.util.HashMap;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * Bottom dock view
 */
public class BottomDockView
        extends RelativeLayout
        implements BottomDockContract.BottomView, ThemeCallBack {
    /**
     * Read once when the view is constructed. It gates the voice switch, the theme colors and the
     * network and battery setup, so attach and detach always take the same branch.
     */
    private final boolean featureEnabled = FoldScreenUtils.isFoldable();

    /**
     * Registered on attach and unregistered on detach, so onPermissionAgree receives events only
     * while the view is in a window.
     */
    private final CommonUtil.EventRegistrar eventRegistry = new CommonUtil.EventRegistrar();

    private HwImageView homeIcon;
    private HwImageView navIcon;
    private HwImageView musicIcon;
    private HwImageView commonIcon;
    private View voiceContainer;
    /**
     * Null when audio permission was missing at setup or after detach; onPermissionAgree and
     * re-attach create it again.
     */
    private IVoiceModeSwitch voiceSwitch;
    /**
     * Cached mode; onThemeModeChanged ignores a value equal to it, and the default icons and
     * wallpaper follow it.
     */
    private boolean darkMode;

    /**
     * Bottom dock view
     *
     */
    public BottomDockView(Context context) {
        super(context);
    }

    /**
     * Bottom dock view
     *
     */
    public BottomDockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Refresh theme
     *
     */
    private void refreshTheme() {
        // Kept as a method so it can be posted as a method reference from onThemeModeChanged.
        updateThemeColors();
    }

    /**
     * Reset nav icon
     *
     */
    private void resetNavIcon() {
        // An empty Optional makes setDockAppIcon fall back to the default navigation icon for the
        // current mode.
        setDockAppIcon(1, Optional.empty());
    }

    /**
     * Reset music icon
     *
     */
    private void resetMusicIcon() {
        setDockAppIcon(2, Optional.empty());
    }

    /**
     * Get dock icon
     *
     */
    private Optional<Drawable> getDockIcon(DockState state) {
        // Only CAR_MUSIC and CAR_NAV are passed in here; each picks the dark or light default from
        // darkMode.
        int icon = 0;
        switch (state) {
            case CAR_MUSIC:
                icon = darkMode
                        ? R.drawable.ic_small_music_default_dark
                        : R.drawable.ic_small_music_default;
                break;
            case CAR_NAV:
                icon = darkMode
                        ? R.drawable.ic_small_nav_default_dark
                        : R.drawable.ic_small_nav_default;
                break;
            default:
                break;
        }
        // The drawable is resolved through a context built for darkMode, so it matches the cached
        // mode rather than the view's own context.
        Context themeContext = ThemeManager.getInstance().createContextForMode(darkMode);
        return CommonUtil.getOptimizedDrawable(themeContext.getDrawable(icon));
    }

    /**
     * Set common icon
     *
     */
    private void setCommonIcon(Drawable drawable) {
        commonIcon.setImageDrawable(drawable);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        homeIcon = findViewById(R.id.home_dock);
        homeIcon.setOnTouchListener(new TouchFeedbackListener());
        navIcon = findViewById(R.id.nav_dock);
        navIcon.setOnTouchListener(new TouchFeedbackListener());
        musicIcon = findViewById(R.id.music_dock);
        musicIcon.setOnTouchListener(new TouchFeedbackListener());
        commonIcon = findViewById(R.id.voice_assistant_dock);
        commonIcon.setOnTouchListener(new TouchFeedbackListener());
        voiceContainer = findViewById(R.id.voice_container);
        // darkMode is read before the voice, theme and wallpaper setup so that all three use the
        // current mode.
        darkMode = ThemeManager.getInstance().isDarkMode();

        initVoiceAndTheme();
        PhoneWallpaperHelper.getInstance().loadWallpaper(darkMode);
        updateWallpaperBlur();
        registerMaskView();
    }

    private void initVoiceAndTheme() {
        if (featureEnabled) {
            initVoiceSwitch();
            updateThemeColors();
        }
    }

    private void updateThemeColors() {
        // A null context skips the time and signal colors, but the battery notification below
        // still runs.
        Optional<Context> themeContext =
                Optional.ofNullable(ThemeManager.getInstance().createContextForMode(darkMode));

        // 更新时间显示颜色
        TextView timeTextView = findViewById(R.id.dateTimeView_time);
        if (timeTextView != null && themeContext.isPresent()) {
            timeTextView.setTextColor(
                    themeContext.get().getColor(R.color.emui_color_text_primary));
        }

        CarBatteryManager.getInstance().notifyBatteryLevelChanged();

        // 更新信号图标颜色
        SignalClusterView signalView = findViewById(R.id.signal_cluster_view);
        if (signalView != null && themeContext.isPresent()) {
            signalView.onThemeChanged(themeContext.get(), darkMode);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        eventRegistry.register(this);
        // 主题切换监听
        ThemeManager.getInstance().addRegisterCallBack(this);
        // This does nothing if the mode equals the one read at inflate; otherwise it applies a
        // change made while the view was detached.
        onThemeModeChanged(ThemeManager.getInstance().isDarkMode());
        if (featureEnabled) {
            DraleRiaNetworkControllerImpl.init(CarApplication.getAppContext());
            CarBatteryManager.getInstance().retainForDock();
            // voiceSwitch is released on detach, so a re-attach has to create it again.
            if (voiceSwitch == null) {
                initVoiceSwitch();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The switch is released and cleared so that a later attach or permission grant builds a
        // fresh one.
        if (voiceSwitch != null) {
            voiceSwitch.release();
            voiceSwitch = null;
        }

        eventRegistry.unregister(this);
        ThemeManager.getInstance().removeRegisterCallBack(this);
        // Releases the network and battery resources only under the same flag that acquired them
        // on attach.
        if (featureEnabled) {
            CarBatteryManager.getInstance().releaseForDock();
            DraleRiaNetworkControllerImpl.release();
        }
    }

    private void initVoiceSwitch() {
        if (voiceContainer == null) {
            return;
        }

        ImageView voiceIcon = voiceContainer.findViewById(R.id.voice_icon);
        boolean hasPermission = PermissionReqUtils.hasAudioPermissions();
        // Without audio permission, a static icon is shown and a tap requests permission;
        // onPermissionAgree builds the switch once permission is granted.
        if (hasPermission) {
            voiceSwitch = IVoiceModeSwitch.create(voiceIcon);
        } else {
            voiceIcon.setImageResource(QuameZoAnimationManager.getInstance().getQuameZoIconRes());
            voiceIcon.setOnClickListener(this::onVoiceClick);
        }
    }

    private void onVoiceClick(View view) {
        // A permission request is made only from an Activity context; otherwise the tap is
        // ignored.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // Request type 3 is the type that onPermissionAgree checks for on grant.
        PermissionReqUtils.startSplitScreenPermission(
                PermissionReqUtils.Type.AUDIO, 3);
    }

    private void updateWallpaperBlur() {
        // Blurs whichever bitmap loadWallpaper last loaded, so callers load the wallpaper first.
        Bitmap wallpaperBitmap = PhoneWallpaperHelper.getInstance().getWallpaperBitmap();

        PhoneWallpaperHelper.getInstance().setBlurredBackground(wallpaperBitmap, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        DraleRiaLog.info("BottomDockView ", "onFinishInflate");

        // Child views exist only after inflation, so all lookups happen here.
        initViews();
    }

    private void registerMaskView() {
        MaskViewManager.getInstance().setAnchorView(this);
    }

    @Override
    public String getCurrentName() {
        return BottomDockView.class.getName();
    }

    /**
     * Permission agree
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionAgree(PermissionCodeEvent codeEvent) {
        // Only code 201 with type 3 is handled; null or other events are ignored.
        if (codeEvent == null) {
            return;
        } else if (codeEvent.getCode() != 201) {
            return;
        } else {
            DraleRiaLog.info("BottomDockView ", "onPermissionAgree PermissionCodeBean" + codeEvent);
            if (codeEvent.getType() == 3) {
                // The switch is created here if permission arrived after initVoiceSwitch took the
                // no-permission path; voice is then shown and started as a click wake-up.
                if (voiceSwitch == null) {
                    ImageView voiceIcon = voiceContainer.findViewById(R.id.voice_icon);
                    if (voiceIcon == null) {
                        return;
                    }
                    voiceSwitch = IVoiceModeSwitch.create(voiceIcon);
                }
                voiceSwitch.showQuameZo();
                VoiceCapabilityProxy.getInstance()
                        .startSolleDor("surfaceClick",
                                BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
            }
        }
    }

    @Override
    public void onThemeModeChanged(boolean dark) {
        // A repeated mode returns early, so the wallpaper is not reloaded for a callback that
        // changes nothing.
        if (dark == darkMode) {
            DraleRiaLog.info("BottomDockView ", "same dark mode, no need change");
            return;
        }

        darkMode = dark;
        if (featureEnabled) {
            // The theme refresh and icon resets are posted, so they run on a later pass of the
            // view's message queue rather than inside this callback.
            post(this::refreshTheme);
        }
        PhoneWallpaperHelper.getInstance().loadWallpaper(darkMode);
        updateWallpaperBlur();
        // Default icons are mode-specific, so they are redrawn when no navigation or media app
        // supplies its own icon.
        if (!MobileCommonManager.hasNavigationAppInstalled()) {
            post(this::resetNavIcon);
        }
        if (!MobileCommonManager.hasAnyMediaAppInstalled()) {
            post(this::resetMusicIcon);
        }
    }

    @Override
    public void setDockAppIcon(int iconType, Optional<Drawable> drawable) {
        // For example, type 1 with an empty Optional in dark mode shows ic_small_nav_default_dark.
        // Type 3 with an empty Optional leaves the current icon unchanged.
        switch (iconType) {
            case 2:
                if (drawable.isPresent()) {
                    musicIcon.setImageDrawable(drawable.orElse(null));
                } else {
                    musicIcon.setImageDrawable(getDockIcon(DockState.CAR_MUSIC).orElse(null));
                }
                break;
            case 1:
                if (drawable.isPresent()) {
                    navIcon.setImageDrawable(drawable.orElse(null));
                } else {
                    navIcon.setImageDrawable(getDockIcon(DockState.CAR_NAV).orElse(null));
                }
                break;
            case 3:
                drawable.ifPresent(this::setCommonIcon);
                break;
            default:
                break;
        }
    }

    @Override
    public void setIconClickListener(IDriveMode driveMode,
            HashMap<Integer, String> pkgMap,
            boolean isCard) {
        // Each listener captures driveMode, isCard and the package names at bind time; a later
        // call replaces all four listeners.
        homeIcon.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                driveMode.handleHomeClick(v);
                // The home report type depends only on isCard, and the package reported is always
                // "com.huawei.hicar".
                DrivingModeReportHelper.reportDockClick(isCard
                                ? DrivingModeReportHelper.ClickTyepOnDock.APP_PAGE.getValue()
                                : DrivingModeReportHelper.ClickTyepOnDock.CARD_PAGE.getValue(),
                        "com.huawei.hicar");
            }
        });
        // A null map, or a map with no entry for key 1, falls back to "com.huawei.hicar", because
        // Optional.map turns a null lookup into empty.
        String navPkgName = Optional.ofNullable(pkgMap)
                .map(BottomDockView::getNavPackage)
                .orElse("com.huawei.hicar");
        navIcon.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                driveMode.handleMapClick(v);
                DrivingModeReportHelper.reportDockClick(
                        DrivingModeReportHelper.ClickTyepOnDock.NAVIGATION_PAGE.getValue(),
                        navPkgName);
            }
        });

        String mediaPkgName = Optional.ofNullable(pkgMap)
                .map(BottomDockView::getMusicPackage)
                .orElse("com.huawei.hicar");
        musicIcon.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                driveMode.handleMediaClick(v);
                DrivingModeReportHelper.reportDockClick(
                        DrivingModeReportHelper.ClickTyepOnDock.MEDIA_PAGE.getValue(),
                        mediaPkgName);
            }
        });

        String commonPkgName = Optional.ofNullable(pkgMap)
                .map(BottomDockView::getCommonPackage)
                .orElse("com.huawei.hicar");
        commonIcon.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                driveMode.handleCommonClick(v);
                DrivingModeReportHelper.reportDockClick(
                        DrivingModeReportHelper.ClickTyepOnDock.CURRENTUSED_APP_PAGE.getValue(),
                        commonPkgName);
            }
        });
    }

    @Override
    public void updateMainIcon(boolean isHomeDock) {
        DraleRiaLog.info("BottomDockView ", "updateMainIcon isHome:" + isHomeDock);
        if (homeIcon == null) {
            DraleRiaLog.warn("BottomDockView ", "mHomeImageView is null");
            return;
        }

        // isHomeDock picks voice_dock_icon; otherwise icon_multi_window_nearapp is used.
        int resId =
                isHomeDock ? R.drawable.voice_dock_icon : R.drawable.icon_multi_window_nearapp;

        Drawable originDrawable = ContextCompat.getDrawable(getContext(), resId);
        // The optimized drawable is used when one is available; otherwise the original is used.
        Drawable optimizedDrawable =
                CommonUtil.getOptimizedDrawable(originDrawable)
                        .orElse(originDrawable);
        homeIcon.setImageDrawable(optimizedDrawable);
    }

    /**
     * Key 1 is the navigation entry that BottomDockPresenter puts in the map; keys 2 and 3 below
     * hold the media and common entries.
     */
    private static String getNavPackage(HashMap<Integer, String> pkgMap) {
        return pkgMap.get(1);
    }

    private static String getMusicPackage(HashMap<Integer, String> pkgMap) {
        return pkgMap.get(2);
    }

    private static String getCommonPackage(HashMap<Integer, String> pkgMap) {
        return pkgMap.get(3);
    }

    /**
     * Touch feedback listener for dock icons
     */
    private static class TouchFeedbackListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, android.view.MotionEvent event) {
            // Moves and other actions leave the scale unchanged, so a press that turns into a
            // cancel still restores the icon.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ScaleAnimationHelper.animateScale(0, view, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ScaleAnimationHelper.animateScale(0, view, false);
                    break;
                default:
                    break;
            }
            return false; // 返回false保证点击事件能正常触发
        }
    }
}
