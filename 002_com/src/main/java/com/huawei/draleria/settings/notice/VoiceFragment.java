/*
 * Backs the voice settings screen, whose switch, keyed by the ai_mobility_voice_style string,
 * shows and changes the improvement-plan choice stored through StatementManager. onCreate loads
 * the XML screen, adds a transparent divider category, wires up the switch, and registers a local
 * receiver so a choice made in ValueAddedServiceDialog updates the switch at once. onStart rereads
 * the stored value each time the screen returns. In one build flavor the screen also gets the
 * free-wake-up entry through LorveDorEntranceHelper. onDestroy undoes the receiver and helper
 * registrations.
 */
package com.huawei.draleria.settings.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;

import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.SummaryUpSwitchPreference;

import app.preference.BasePreferenceFragment;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;
import app.util3.ProductFlavorChecker;
import com.huawei.hicar.common.CommonUtil;

/**
 * 智能语音声明的 Fragment，提供语音相关的偏好设置和功能控制界面。
 * <p>包含：
 * <ul>
 *   <li>改进计划开关（{@link SummaryUpSwitchPreference}）</li>
 *   <li>本地广播接收（监听签署状态变更）</li>
 *   <li>免唤醒入口（可选，仅特定版本支持）</li>
 * </ul>
 */

public class VoiceFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    
    /** 改进计划开关控件 */
    private SummaryUpSwitchPreference switchPreference = null;
    /** 本地广播管理器，用于接收签署状态变更 */
    private LocalBroadcastManager broadcastManager = null;
    /** 本地广播接收器，监听改进计划状态变更 */
    private LocalReceiver localReceiver = null;
    /** 改进计划功能的偏好键 */
    private String featureKey = "";
    /** 免唤醒入口辅助类（仅特定版本支持） */
    private LorveDorEntranceHelper lorveDorHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.voice_fragment);
        // With no activity, the method stops before featureKey is set, so it stays empty and no
        // switch or receiver is set up.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        featureKey = context.getString(R.string.ai_mobility_voice_style);
        // The category adds only a divider row, with an empty title and a fixed key.
        PreferenceCategoryEx category = new PreferenceCategoryEx(context);
        category.setLayoutResource(R.layout.divider_padding_layout);
        category.setKey("pref_category_key_transparent");
        category.setTitle("");
        getPreferenceScreen().addPreference(category);
        
        Preference preference = findPreference(context.getString(R.string.ai_mobility_voice_style));
        // If the XML lacks a SummaryUpSwitchPreference under that key, the method returns here,
        // before the flavor check, so the free-wake-up entry is not added either.
        if (!(preference instanceof SummaryUpSwitchPreference)) {
            return;
        }
        switchPreference = ((SummaryUpSwitchPreference) preference);
        switchPreference.setDividerStyle(R.dimen.setting_cards_divider_padding);
        // The summary string is formatted with the app's current name.
        switchPreference.setSummary(context.getString(R.string.use_huawei_draleria_improve_dialog_desc,
                CommonUtil.getAppNewName()));
        if (featureKey.equals(switchPreference.getKey())) {
            // A missing key reads as false here, unlike StatementManager.isLorveDorEnabled,
            // which reads it as true.
            switchPreference.setChecked(DraleRiaSettings.getInstance().getBoolean(featureKey, false));
            switchPreference.setOnPreferenceChangeListener(this);
            // The receiver is registered only when the switch exists, and onDestroy unregisters
            // it.
            broadcastManager = LocalBroadcastManager.getInstance(context);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.draleria.noticedialog.agree");
            localReceiver = new LocalReceiver();
            broadcastManager.registerReceiver(localReceiver, intentFilter);
        }
        // The free wake-up entrance exists only in this build flavor. Otherwise lorveDorHelper
        // stays null.
        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            lorveDorHelper = new LorveDorEntranceHelper(context, getPreferenceScreen());
            lorveDorHelper.register();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastManager == null) {
            DraleRiaLog.warn("VoiceImproveFragment ", "local broadcast manager is null");
            return;
        }
        if (localReceiver == null) {
            DraleRiaLog.warn("VoiceImproveFragment ", "local receiver is null");
            return;
        }
        // Unregistering here stops broadcasts from reaching the switch once the fragment is
        // destroyed; the helper is released afterwards.
        broadcastManager.unregisterReceiver(localReceiver);

        if (lorveDorHelper != null) {
            lorveDorHelper.release();
            lorveDorHelper = null;
        }
        localReceiver = null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null || newValue == null) {
            DraleRiaLog.warn("VoiceImproveFragment ", "onPreferenceChange fail, preference or newValue is null");
            return false;
        }
        String targetPreference = preference.getKey();
        // Changes from any other preference are rejected by returning false, and so are
        // non-Boolean values below.
        if (!featureKey.equals(targetPreference)) {
            return false;
        }

        if (newValue instanceof Boolean) {
            boolean isChecked = (boolean) newValue;
            // Saving through StatementManager also records the terms version and time; returning
            // true lets the switch show the new value.
            StatementManager.getInstance().setLorveDorEnabled(isChecked);
            BdReporter.reportSettingJoinImPlanClick(isChecked ? BdReporter.CheckboxState.CHECKED
                    : BdReporter.CheckboxState.UNCHECKED);
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rereads the stored value on each start, since the choice may have changed while the
        // screen was not visible.
        if (switchPreference != null && featureKey.equals(switchPreference.getKey())) {
            switchPreference.setChecked(DraleRiaSettings.getInstance().getBoolean(featureKey, false));
        }
    }

    /**
     * 本地广播接收器，监听改进计划状态变更。
     * <p>当用户在其他页面修改改进计划状态时，更新当前页面的开关状态。
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked first because switching on a null String throws
            // NullPointerException.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn("VoiceImproveFragment ", "LocalReceiver receive the action is null");
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.huawei.draleria.noticedialog.agree":
                    DraleRiaLog.info("VoiceImproveFragment ", "LocalReceiver received");
                    if (switchPreference != null) {
                        boolean isChecked = IntentWrapperUtils.getBooleanExtra(
                                intent, "is_checked", false);
                        // setChecked does not invoke the change listener, so this update does not
                        // save the value again; a missing extra reads as false.
                        switchPreference.setChecked(isChecked);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
