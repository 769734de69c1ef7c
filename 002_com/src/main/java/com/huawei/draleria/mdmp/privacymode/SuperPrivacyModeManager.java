/*
 * Keeps the super privacy mode banner in step with the system setting and the fold state.
 * registerObservers watches the super_privacymode_enabled setting and fold changes, and each
 * change goes through requestModeUpdate. requestModeUpdate skips the update while car navigation
 * is loading and otherwise runs applyMode on the main thread. applyMode hides the banner for mode
 * 0, and also for mode 1 when the screen reports folded; otherwise it interrupts the voice
 * assistant and shows the banner. saveAndDisableMode remembers the mode it turns off, so
 * releaseResources can restore it when the instance is destroyed.
 */
package com.huawei.draleria.mdmp.privacymode;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.draleria.CarApplication;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import privacymode.SuperPrivacyModeUtils;

import app.display4.FoldScreenUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import proxy.VoiceCapabilityProxy;
import app.util3.BundleUtils2;

/**
 * 超级隐私模式管理：根据当前模式显示或隐藏横幅
 *
 */
public class SuperPrivacyModeManager {
    private static final String TAG = "SuperPrivacyModeManager ";
    private static SuperPrivacyModeManager instance;
    /**
     * Static, so it is shared by every instance; releaseResources resets it to false.
     */
    private static AtomicBoolean loadingCarNavigation = new AtomicBoolean(false);
    private ContentObserver settingsObserver;
    // 存储模式，之后进行恢复
    private int savedPrivacyMode = -1;

    /**
     * Acts only when the mode is 1; a null bundle and fold state 3 are ignored, and the update is
     * requested with no confirm listener.
     */
    private HwFoldScreenManagerEx.FoldableStateListener foldableStateListener =
            new HwFoldScreenManagerEx.FoldableStateListener() {
                @Override
                public void onStateChange(Bundle bundle) {
                    if (bundle == null) {
                        DraleRiaLog.warn(TAG, "FoldingStateListener onStateChange, bundle extra is null");
                        return;
                    }
                    int currentFoldingState = BundleUtils2.getInt(bundle, "fold_state");
                    DraleRiaLog.info(TAG, "mFoldingStateListener currentFoldingState = " + currentFoldingState);
                    if (currentFoldingState == 3) {
                        return;
                    }
                    if (SuperPrivacyModeUtils.getSuperPrivacyMode() != 1) {
                        DraleRiaLog.warn(TAG, "is not fold protect mode,no process");
                        return;
                    }
                    requestModeUpdate(null);
                }
            };
    /**
     * Created on the thread that first calls getInstance, so settingsObserver callbacks are
     * delivered on that thread's looper.
     */
    private Handler handler = new Handler();

    private SuperPrivacyModeManager() {
    }

    public static synchronized SuperPrivacyModeManager getInstance() {
        if (instance == null) {
            instance = new SuperPrivacyModeManager();
        }
        return instance;
    }

    /**
     * Restores a mode saved by saveAndDisableMode, destroys the banner window, unregisters both
     * observers and clears the navigation flag.
     */
    private void releaseResources() {
        restoreSavedMode();
        SuperPrivacyModeWindowManager.destroy();
        if (settingsObserver != null) {
            CarApplication.getAppContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }
        HwFoldScreenManagerEx.unregisterFoldableState(foldableStateListener);
        handler = null;
        settingsObserver = null;
        loadingCarNavigation.set(false);
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
    }

    /**
     * 设置是否正在启动车机导航
     *
     * @param loading 是否正在启动车机导航
     */
    public static void setLoadingCarNavigation(boolean loading) {
        // Ignored before getInstance has created an instance, so the flag is only tracked while
        // the manager exists.
        if (instance == null) {
            DraleRiaLog.warn(TAG, "instance is null");
            return;
        }
        loadingCarNavigation.set(loading);
        // When loading ends and the mode is still on, this requests the banner update that was
        // skipped during loading.
        if (!loading && SuperPrivacyModeUtils.isSuperPrivacyModeOn()) {
            getInstance().requestModeUpdate(null);
        }
    }

    /**
     * 根据当前超级隐私模式进行模式判断和横幅配置
     *
     * @param listener 确认按钮监听器
     */
    private void applyMode(SuperPrivacyModeWindowManager.ConfirmBtnClickListener listener) {
        int modeType = SuperPrivacyModeUtils.getSuperPrivacyMode();
        if (modeType == 0) {
            SuperPrivacyModeWindowManager.getInstance().hide();
            return;
        }
        if (!SuperPrivacyModeUtils.isValidSuperPrivacyModeValue(modeType)) {
            return;
        }
        // A valid non-zero mode is being applied, so a mode saved earlier is no longer restored on
        // release.
        savedPrivacyMode = -1;
        boolean isFoldExpand = FoldScreenUtils.isFoldedState();
        DraleRiaLog.info(TAG, "mode : " + modeType + " isFoldExpand : " + isFoldExpand);
        // Mode 1 hides the banner whenever FoldScreenUtils.isFoldedState() returns true; other
        // valid modes always show it.
        if (modeType == 1 && isFoldExpand) {
            SuperPrivacyModeWindowManager.getInstance().hide();
            return;
        }
        if (VoiceCapabilityProxy.getInstance().getAssistantState() != 0) {
            VoiceCapabilityProxy.getInstance().interruptContinueSpeechAndIdle();
        }
        // The listener is set before show, so the hide that later ends this display calls it.
        SuperPrivacyModeWindowManager.getInstance().setConfirmListener(listener);
        SuperPrivacyModeWindowManager.getInstance().show(modeType);
    }

    /**
     * 恢复之前保存的超级隐私模式
     */
    private void restoreSavedMode() {
        if (savedPrivacyMode != -1) {
            SuperPrivacyModeUtils.setSuperPrivacyMode(savedPrivacyMode, true);
            savedPrivacyMode = -1;
        }
    }

    private void applyModeAsync(SuperPrivacyModeWindowManager.ConfirmBtnClickListener listener) {
        applyMode(listener);
    }

    /**
     * 注册超级隐私模式相关监听器
     */
    public void registerObservers() {
        // Unsupported devices get neither observer; settingsObserver stays null, and
        // releaseResources then skips that unregister.
        if (!SuperPrivacyModeUtils.isSuperPrivacyDeviceSupported()) {
            DraleRiaLog.warn(TAG, "not support super privacy mode");
            return;
        }
        // Android S and later read the setting from Settings.Secure, while earlier versions read
        // it from Settings.Global. onChange compares incoming URIs against this same URI.
        Uri ssyNeededUri = CommonWrapperUtil.isAndroidSOrLater()
                ? Settings.Secure.getUriFor("super_privacymode_enabled")
                : Settings.Global.getUriFor("super_privacymode_enabled");
        settingsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (uri == null) {
                    return;
                }
                if (!uri.equals(ssyNeededUri)) {
                    DraleRiaLog.warn(TAG, "onChange: uri is unknown: " + uri);
                    return;
                }
                requestModeUpdate(null);
            }
        };
        CarApplication.getAppContext().getContentResolver()
                .registerContentObserver(ssyNeededUri, true, settingsObserver);
        HwFoldScreenManagerEx.registerFoldableState(foldableStateListener, 1);
    }

    /**
     * 在主线程更新超级隐私模式横幅
     *
     * @param listener 确认按钮监听器
     */
    public void requestModeUpdate(SuperPrivacyModeWindowManager.ConfirmBtnClickListener listener) {
        // Updates are dropped during loading, not queued; setLoadingCarNavigation(false) requests
        // a fresh one.
        if (loadingCarNavigation.get()) {
            DraleRiaLog.warn(TAG, "is loading car navigation");
            return;
        }
        TaskExecutor.runOnMainThread(() -> applyModeAsync(listener));
    }

    /**
     * 保存当前模式并关闭超级隐私模式
     */
    public void saveAndDisableMode() {
        int modeType = SuperPrivacyModeUtils.getSuperPrivacyMode();
        // Returning on mode 0 keeps an earlier saved value from being overwritten with 0.
        if (modeType == 0) {
            return;
        }
        savedPrivacyMode = modeType;
        SuperPrivacyModeUtils.setSuperPrivacyMode(0, false);
    }
}
