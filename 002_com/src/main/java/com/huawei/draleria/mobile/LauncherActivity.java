/*
 * Hosts the phone-only main screen, a two-page ViewPager of card fragments (drive at position 0,
 * mine at 1) tied to a bottom tab bar that also holds a voice button. onCreate builds the views
 * through init and registers a local broadcast receiver for dock, exit and refresh actions. It
 * then calls startPhoneApp, which readies the card clients, attaches both fragments to them and
 * tells the mode-switch context the phone app started. The current mode decides whether the screen
 * stays on, both in onResume and through the mode-switch callbacks. Page-use times are stamped on
 * tab changes, onResume and onStop, and onDestroy detaches the card clients and releases the
 * shared managers.
 */
package com.huawei.draleria.mobile;

import android.Manifest;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.client.bean.InvokerName;
import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.PerReqProvider;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.draleria.mobile.bluetooth.BluetoothDialogMgr;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.settings.ISettingsMenuController;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.mobile.views.BottomTabView;
import com.huawei.draleria.mobile.voice.IVoiceModeSwitch;
import com.huawei.draleria.mobile.voice.QuameZoAnimationManager;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.cardfragment.BaseCardFragment;
import app.display4.FoldScreenUtils;
import ui.adapters.FragmentPageAdapter;
import app.font.FontScaleUtils;
import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;
import proxy.VoiceCapabilityProxy;
import card.CardProvider;
import app.vallavia.PhoneStateController;
import app.thread.TaskExecutor;
import app.report2.PageUseTimeTracker;
import app.form.park.HmCardManager;
import app.zalrivex.IotDevicesManager;
import app.shortcut.ShortcutUtils;
import app.remind.BluetoothRemindCache;
import app.bluetooth.ContextAwarenessMgr;
import splitscreen.AutoSplitScreenModeManager;
import app.viewmodel.ViewModelFactory;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;
import com.huawei.draleria.common.UserActionsEnum$OperationAction;
import com.huawei.draleria.common.UserActionsEnum$PageType;

/**
 * Main screen of the mobile app with the drive and mine tabs.
 */
public class LauncherActivity extends WorkMobileActivity implements ViewPager.OnPageChangeListener,
        BottomTabView.BottomTabListener, IModeSwitchListener, View.OnClickListener, PerReqProvider {
    private static final String TAG = "LauncherActivity ";
    private BaseCardFragment driveFragment;
    private BaseCardFragment mineFragment;
    private BottomTabView bottomTab;
    private ViewPager pager;
    /**
     * Filled from the card provider on the first initCardClients call and set back to null by
     * releaseCardClients, so a null value makes release do nothing and makes the next init fetch a
     * fresh array.
     */
    private BaseCardClient[] cardClients;
    /**
     * Set when the pager enters the dragging state so onPageSelected can report the change as a
     * swipe rather than a tab click.
     */
    private boolean userSwiping = false;
    /**
     * Built only once audio permission is granted: in setupVoiceButton, in onResume, or after a
     * granted request code 3. It stays null until then, so each use checks for null.
     */
    private IVoiceModeSwitch voiceModeSwitch;
    private ISettingsMenuController settingsMenuController;
    private View keepScreenView;
    /**
     * Returned by getModeSwitchCallbacks; switches keep-screen-on as the mode moves between car
     * and phone.
     */
    private IModeSwitchCallbacks modeSwitchCallbacks = new KeepScreenCallbacks();
    /**
     * Registered in onCreate with the app-context local broadcast manager for the three actions
     * that onReceive handles.
     */
    private LauncherActionReceiver dockReceiver = new LauncherActionReceiver();

    /**
     * Dispatches the local broadcasts registered in onCreate. A dock click goes to
     * handleDockIntent, the exit action closes the task, and refresh_activity reruns
     * startPhoneApp.
     */
    private class LauncherActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that fail the action check are logged and dropped before the switch on the
            // action string.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is invalid");
                return;
            }
            String action = intent.getAction();
            DraleRiaLog.info(TAG, "onReceive: " + action);
            switch (action) {
                case "com.huawei.draleria.ACTION_DOCK_CLICK":
                    handleDockIntent(intent);
                    break;
                case "com.huawei.draleria.ACTION_EXIT":
                    // Finishes the activity and also removes its task from the recent tasks list.
                    finishAndRemoveTask();
                    break;
                case "refresh_activity":
                    startPhoneApp();
                    break;
                default:break;
            }
        }
    }

    /**
     * Builds the screen. It must run before startPhoneApp in onCreate, because setupPager assigns
     * driveFragment and mineFragment, which the card clients then add as listeners.
     */
    private void init() {
        CarSessionManager.getInstance().updateTimestamp();
        Window window = getWindow();
        if (window != null) {
            // With a translucent status bar, content draws under it; setupActionBar makes up for
            // this by adding the status bar height to the toolbar's top padding.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_launcher);
        keepScreenView = findViewById(R.id.keep_screen_view);
        bottomTab = findViewById(R.id.tab_layout);
        bottomTab.setOnBottomTabListener(this);
        pager = findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(this);
        setupPager(pager, bottomTab);
        setupActionBar();
        // At the largest font scales the tab item rects are cached. Posting to the view's queue
        // defers this until bottomTab has been laid out.
        if (FontScaleUtils.getFontScale() >= 1.75F) {
            bottomTab.post(() -> refreshTabLayout());
        }
    }

    private void refreshTabLayout() {
        bottomTab.cacheItemRects();
    }
    /**
     * Wraps the base context in a copy of its configuration with the font scale capped at 1.75 and
     * night UI mode forced on, so every resource lookup in this activity uses those values. For
     * example, a scale of 2.0 becomes 1.75, while 1.3 passes through unchanged.
     */
    @Override
    protected void attachBaseContext(Context context) {
        if (context != null) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            if (FontScaleUtils.getFontScale() > 1.75F) {
                config.fontScale = 1.75F;
            }
            config.uiMode = Configuration.UI_MODE_NIGHT_YES;
            super.attachBaseContext(context.createConfigurationContext(config));
        }
    }

    /**
     * Every result is forwarded to the mine fragment first. Only result code 201 then counts as a
     * granted permission, and that grant is announced to the permission helper for its request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mineFragment != null) {
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != 201) {
            return;
        }
        PermissionReqUtils.getInstance().notifyPermissionAgree(requestCode);
        // Request code 3 is the one the voice button sends when audio permission is missing. On a
        // grant the voice switch is built if needed, shown, and a click-mode SolleDor session is
        // started.
        if (requestCode == 3) {
            if (voiceModeSwitch == null) {
                ImageView iconVoice = (ImageView) findViewById(R.id.icon_voice);
                // Without the voice icon in the layout, nothing more is done for this grant.
                if (iconVoice == null) {
                    return;
                }
                voiceModeSwitch = IVoiceModeSwitch.create(iconVoice);
            }
            voiceModeSwitch.showQuameZo();
            VoiceCapabilityProxy.getInstance().startSolleDor("surfaceClick",
                    BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
        }
    }

    /**
     * Handles clicks on the custom action bar view set in setupActionBar. It reports a toolbar
     * exit, then takes the same steps as exitApp.
     */
    @Override
    public void onClick(View view) {
        DraleRiaLog.info(TAG, "user exit");
        DrivingModeReportHelper.reportExitUser(DrivingModeReportHelper.ExitUser.TOOL_BAR);
        stopCardsOnPhone();
        ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is not supported on this screen; the helper receives the phone hint text and
        // exitApp as the action to run.
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MobileAppUtils.handleDrivingSceneUnsupported(getString(R.string.string_mobile_phone_hint), this::exitApp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DraleRiaLog.info(TAG, "onCreate");
        MobileAppUtils.logAppVersion(InvokerName.CLASS_LAUNCHERACTIVITY);
        super.onCreate(savedInstanceState);
        PhoneStateController.getInstance().scheduleListenerRegistration();
        // Loading of auth and app configs runs on the task executor, off the main thread.
        TaskExecutor.getInstance().execute(LauncherActivity::refreshAppConfigs);
        // Runs before the receiver is registered and before startPhoneApp, so that the views and
        // fragments exist when the card clients attach to them.
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_activity");
        filter.addAction("com.huawei.draleria.ACTION_DOCK_CLICK");
        filter.addAction("com.huawei.draleria.ACTION_EXIT");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(dockReceiver, filter);
        CarMapController.getInstance().startNavClientMode();
        startPhoneApp();
        // Seeds the drive-tab resume time that onStop reports from. onResume only reseeds it when
        // it is 0, so this value survives the first onResume.
        PageUseTimeTracker.getInstance().setDriveTabResumeTime(System.currentTimeMillis());
        TaskExecutor.getInstance().execute(this::reportAppCountsOnStart);
        // Clears the first-start flag once this screen has been created.
        DraleRiaSettings.getInstance().putBoolean("super_app_first_start", false);
        HmCardManager.getInstance().sendParkInfo();
        IotDevicesManager.getInstance().evaluateMode();
        ShortcutUtils.addShortcut(this, true);
        // Bluetooth reminder cache and context awareness start on the executor through a static
        // method, so the task keeps no reference to the activity.
        TaskExecutor.getInstance().execute(LauncherActivity::startBackgroundServices);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DraleRiaLog.info(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Adds the shortcut entry under id 16777215, the same id that onOptionsItemSelected
        // matches to add a shortcut.
        menu.add(Menu.NONE, 16777215, 1, ShortcutUtils.getShortcutLabelResId());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Undoes the work of onCreate. It announces the destruction locally, detaches and recycles the
     * card clients, releases the voice switch, unregisters the receiver and the mode-switch
     * listener, and releases the shared managers and trackers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothDialogMgr.resetInstanceState();
        if (settingsMenuController != null) {
            settingsMenuController.onDestroy();
            settingsMenuController = null;
        }
        // Lets other local receivers know this activity is going away.
        Intent intent = new Intent("com.huawei.draleria.ACTION_LAUNCHER_ACTIVITY_DESTROY");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        // Runs while driveFragment and mineFragment are still set, because each client removes
        // those same objects as listeners.
        releaseCardClients();
        if (voiceModeSwitch != null) {
            voiceModeSwitch.release();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dockReceiver);
        ModeSwitchEventCenter.unregister(this);
        CarApplication.resetNightModeContext();
        ViewModelFactory.getInstance().clearViewModels();
        DraleRiaLog.info(TAG, "on destroy");
        PageUseTimeTracker.release();
        CommonUtil.fixInputMethodLeak(this);
        HmCardManager.getInstance().disconnect();
        IotDevicesManager.release();
        CarMapController.getInstance().stopNavClientMode();
        AutoSplitScreenModeManager.getInstance().release();
        AutoSplitScreenModeManager.getInstance().release();
    }

    /**
     * when bottom item  click call
     *
     * @param position the bottom item position
     */
    @Override
    public void onItemSelected(int position) {
        // Position 0 is the drive page and 1 the mine page, matching the order in which setupPager
        // adds the fragments. Each tab click is reported with its own page type and button action.
        pager.setCurrentItem(position);
        userSwiping = false;
        if (position == 1) {
            BdReporter.reportPageOperations(UserActionsEnum$PageType.MINE_TAB.getValue(),
                UserActionsEnum$OperationAction.MINE_BUTTON_CLICK.getValue());
        }
        if (position == 0) {
            BdReporter.reportPageOperations(UserActionsEnum$PageType.DRIVE_TAB.getValue(),
                UserActionsEnum$OperationAction.DRIVE_BUTTON_CLICK.getValue());
        }
    }

    /**
     * when bottom item reselected call
     *
     * @param position the bottom item position
     */
    @Override
    public void onItemReselected(int position) { // no implementation
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Until setupActionBar has created the settings controller, every item returns false
        // unhandled. After that, known ids are routed and the item is still passed to super.
        if (item == null || settingsMenuController == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.launch_settings:
                settingsMenuController.startSettingActivity();
                break;
            case R.id.about_appStore:
                settingsMenuController.startAboutActivity();
                break;
            case R.id.update_appStore:
                settingsMenuController.checkAppUpdate();
                break;
            // Shortcut entry added in onCreateOptionsMenu; here it passes false, while onCreate
            // passes true.
            case 16777215:
                ShortcutUtils.addShortcut(this, false);
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the dragging state marks a swipe. Settling and idle leave the flag as it is, so
        // onPageSelected can still read it.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            userSwiping = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { // no implementation
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the bottom tab highlight in step with the page, whether the change came from a
        // swipe or a tab click.
        bottomTab.setItemSelected(position);
        // A dragged change to position 1 is reported as a left stroke on the mine tab, and one to
        // 0 as a right stroke on the drive tab. The flag is then cleared so the next change is not
        // counted twice.
        if (userSwiping) {
            if (position == 1) {
                BdReporter.reportPageOperations(UserActionsEnum$PageType.MINE_TAB.getValue(),
                    UserActionsEnum$OperationAction.LEFT_STROKE.getValue());
            }
            if (position == 0) {
                BdReporter.reportPageOperations(UserActionsEnum$PageType.DRIVE_TAB.getValue(),
                    UserActionsEnum$OperationAction.RIGHT_STROKE.getValue());
            }
            userSwiping = false;
        }
        // Selecting position 1 stamps the drive-tab start time and position 0 stamps the mine-tab
        // start time. The tracker is then given the selected position through reportPageLeave.
        if (position == 1) {
            PageUseTimeTracker.getInstance().setDriveTabStartTime(System.currentTimeMillis());
        }
        if (position == 0) {
            PageUseTimeTracker.getInstance().setMineTabStartTime(System.currentTimeMillis());
        }
        PageUseTimeTracker.getInstance().reportPageLeave(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionReqUtils.getInstance().resumeRequesters();
        // The voice switch is built here only when it does not exist yet and RECORD_AUDIO is
        // granted, so a grant made outside this screen is picked up on return.
        if (voiceModeSwitch == null) {
            ImageView iconVoice = (ImageView) findViewById(R.id.icon_voice);
            if (iconVoice == null) {
                // Returning here also skips updateKeepScreenOn and the resume-time seeding below.
                return;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                voiceModeSwitch = IVoiceModeSwitch.create(iconVoice);
            }
        }
        if (voiceModeSwitch != null) {
            voiceModeSwitch.showQuameZo();
        }
        updateKeepScreenOn();
        // A zero drive resume time means onStop has already reported and cleared it, so both the
        // drive and secondary resume times restart now. A nonzero value, as right after onCreate,
        // is left as it is.
        if (PageUseTimeTracker.getInstance().getDriveTabResumeTime() == 0) {
            PageUseTimeTracker.getInstance().setDriveTabResumeTime(System.currentTimeMillis());
            PageUseTimeTracker.getInstance().setSecondaryTabResumeTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (voiceModeSwitch != null) {
            voiceModeSwitch.hideQuameZo();
        }
        // Passes the current time and the stored resume time to the tracker, for example end 25000
        // and start 10000. It then zeroes the resume time so the next onResume starts a new
        // interval.
        if (PageUseTimeTracker.getInstance().getDriveTabResumeTime() != 0) {
            long end = System.currentTimeMillis();
            PageUseTimeTracker.getInstance().reportDuration(end,
                    PageUseTimeTracker.getInstance().getDriveTabResumeTime(),
                    UserActionsEnum$PageType.DRIVE_TAB.getValue());
            PageUseTimeTracker.getInstance().setDriveTabResumeTime(0);
        }
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }

    /**
     * Acts only in phone-alone mode and only on the HOME extra. With the pager visible it jumps to
     * the drive page; otherwise it asks the lifecycle manager to launch the mobile app, tagged as
     * a voice-command launch.
     */
    private void handleDockIntent(Intent intent) {
        String extra = IntentWrapperUtils.getStringExtra(intent, "keyCodeExtra");
        DraleRiaLog.info(TAG, " extra =" + extra);
        if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            return;
        }
        if ("HOME".equals(extra)) {
            if (pager != null && pager.isShown()) {
                pager.setCurrentItem(0);
            } else {
                MobileLifecycleManager.getInstance().launchMobileApp(CarApplication.getAppContext(), false,
                    DrivingModeReportHelper.createUserBundle(null,
                        DrivingModeReportHelper.LauncherUser.VOICE_CMD));
            }
        }
    }

    private void stopCardsOnPhone() {
        // Clears the navigation card only when the card manager holds an id other than -1 and the
        // mode is phone-alone.
        if (CarAndPhoneCardManager.getInstance().getCardId() != -1
                && ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            CarAndPhoneCardManager.getInstance().clearNaviCard();
        }
    }

    /**
     * Static, so the executor task captures no reference to the activity.
     */
    private static void refreshAppConfigs() {
        ThirdAppAuthMgr.getInstance().loadAuthConfig();
        DraleRiaAppConfigsManager.getInstance().checkOrUpdateConfigInfo();
    }

    private static void startBackgroundServices() {
        BluetoothRemindCache.getInstance().init();
        ContextAwarenessMgr.getInstance().start();
    }

    private void reportAppCountsOnStart() {
        reportInstalledAppCounts();
    }

    private void reportInstalledAppCounts() {
        // The pending flag is set before the counts are gathered, and once it is set, later calls
        // return at once.
        if (ReportHelperForApps.isAppCountPending()) {
            return;
        }
        ReportHelperForApps.setAppCountPending(true);
        LauncherAppsCompat appsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        int carMapAppCount = appsCompat.getCarMapAppCount();
        int carMusicAppCount = appsCompat.getCarMediaAppCount();
        int carVRAppCount = appsCompat.getCarServiceAppCount();
        int carControlAppCount = appsCompat.getCarControlAppCount();
        int carInsuranceAppCount = appsCompat.getCarInsuranceAppCount();
        // The counts are sent in a fixed order: map, media, service, control, insurance.
        ReportHelperForApps.reportAppCounts(
            new int[] {carMapAppCount, carMusicAppCount, carVRAppCount, carControlAppCount, carInsuranceAppCount});
    }

    private void updateKeepScreenOn() {
        // The screen stays on only in phone-alone mode, and any other mode clears it.
        // keepScreenView must already have been set by init.
        if (ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            keepScreenView.setKeepScreenOn(true);
        } else {
            keepScreenView.setKeepScreenOn(false);
        }
    }

    private void setupPager(ViewPager viewPager, BottomTabView tabLayout) {
        FragmentPageAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager());
        // Reuses a fragment that the fragment manager restored after recreation, rather than
        // creating a second one.
        driveFragment = getOrCreateFragment(ConstantUtils.PageType.DRIVE.name(), ConstantUtils.PageType.DRIVE);
        mineFragment = getOrCreateFragment(ConstantUtils.PageType.ME.name(), ConstantUtils.PageType.ME);
        adapter.addFragment(driveFragment);
        adapter.addFragment(mineFragment);
        viewPager.setAdapter(adapter);

        HwColumnSystem hwColumnSystem = new HwColumnSystem(CarApplication.getAppContext());
        hwColumnSystem.setColumnType(0);
        // On a half-folded screen outside multi-window, the tab bar gets side padding of one
        // column plus gutter plus margin. The column width is truncated first, so 80.6, 16 and 24
        // give 120 px on each side.
        if (FoldScreenUtils.isHalfFoldedMode() && !isInMultiWindowMode()) {
            int columnWidth = (int) hwColumnSystem.getSingleColumnWidth()
                + hwColumnSystem.getGutter() + hwColumnSystem.getMargin();
            tabLayout.setPadding(columnWidth, 0, columnWidth, 0);
        }

        // The drive tab starts selected, matching the pager's default item 0.
        tabLayout.setItemSelected(0);
        setupVoiceButton(tabLayout);
    }

    /**
     * Inserts the voice button at child index 1 of the tab bar. With audio permission it builds
     * the voice switch at once; without it, it shows the static QuameZo icon and a click requests
     * audio with code 3, which onActivityResult handles.
     */
    private void setupVoiceButton(BottomTabView tabLayout) {
        View voiceImage = LayoutInflater.from(this).inflate(R.layout.shuyu_voice_layout, null);
        tabLayout.addView(voiceImage, 1);
        ImageView iconVoice = (ImageView) voiceImage.findViewById(R.id.icon_voice);
        if (PermissionReqUtils.hasAudioPermissions()) {
            voiceModeSwitch = IVoiceModeSwitch.create(iconVoice);
        } else {
            iconVoice.setImageResource(QuameZoAnimationManager.getInstance().getQuameZoIconRes());
            iconVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PermissionReqUtils.requestPermissions(LauncherActivity.this, PermissionReqUtils.Type.AUDIO, 3);
                }
            });
        }
    }

    private void releaseCardClients() {
        if (cardClients == null) {
            return;
        }
        // Undoes initCardClients: each client loses both fragments as listeners and the drive
        // fragment as lifecycle observer, and is then recycled.
        PermissionReqUtils.getInstance().clearRequesters();
        for (BaseCardClient client : cardClients) {
            if (client != null) {
                client.removeCardClientListener(driveFragment);
                client.removeLifeCycleObserver(driveFragment);
                client.removeCardClientListener(mineFragment);
                client.recycle();
            }
        }
        // release cardClients
        cardClients = null;
    }

    /**
     * Looks up a fragment tagged "android:switcher:" plus the pager id plus the type value. A
     * restored BaseCardFragment is reused; anything else, including null, leads to a new instance.
     */
    private BaseCardFragment getOrCreateFragment(String fragmentTag, ConstantUtils.PageType fragmentType) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + fragmentType.getValue());
        if (fragment instanceof BaseCardFragment) {
            return (BaseCardFragment) fragment;
        }
        return BaseCardFragment.newInstance(fragmentTag, fragmentType);
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        // Adds the status bar height to the top padding because init made the status bar
        // translucent.
        toolbar.setPadding(toolbar.getPaddingStart(), toolbar.getPaddingTop() + CommonUtil.getStatusBarHeight(),
                toolbar.getPaddingEnd(), toolbar.getPaddingBottom());
        setActionBar(findViewById(R.id.action_bar));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(15790320));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = LayoutInflater.from(this).inflate(R.layout.image_layout, null);
            // The custom view serves as the exit control, and its clicks go to onClick.
            customView.setOnClickListener(this);
            int marginStart = getResources().getDimensionPixelSize(R.dimen.drive_mode_12);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = marginStart;
            actionBar.setCustomView(customView, layoutParams);
        }
        // Created last. Until this runs, onOptionsItemSelected returns false.
        settingsMenuController = ISettingsMenuController.create(this);
    }

    /**
     * Exit path handed to the landscape-unsupported helper. It takes the same steps as onClick,
     * without the exit report.
     */
    private void exitApp() {
        stopCardsOnPhone();
        ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the activity and
        // its card clients stay alive.
        moveTaskToBack(true);
    }

    /**
     * Runs from onCreate and again on refresh_activity. It clears pending requesters, readies the
     * card clients, announces the phone-app start and registers this activity for mode-switch
     * events.
     */
    private void startPhoneApp() {
        PermissionReqUtils.getInstance().clearRequesters();
        initCardClients();
        ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);
        ModeSwitchEventCenter.register(this);
    }

    /**
     * Each callback hands its change to runOnUiThread, so the view is touched on the UI thread
     * whichever thread calls it. Returning to the phone keeps the screen on, and switching to the
     * car lets it turn off.
     */
    private class KeepScreenCallbacks implements IModeSwitchCallbacks {
        @Override
        public void onSwitchBackToPhone() {
            DraleRiaLog.info(TAG, "onSwitchBackToPhone");
            applyKeepScreenOnUiThread(true);
        }

        @Override
        public void onSwitchToCar() {
            DraleRiaLog.info(TAG, "onSwitchToCar");
            applyKeepScreenOnUiThread(false);
        }

        private void applyKeepScreenOnUiThread(boolean keepScreenOn) {
            runOnUiThread(() -> applyKeepScreenOn(keepScreenOn));
        }

        private void applyKeepScreenOn(boolean keepScreenOn) {
            // The null check covers a callback that arrives before init has set keepScreenView.
            if (keepScreenView != null) {
                keepScreenView.setKeepScreenOn(keepScreenOn);
            }
        }
    }

    private void initCardClients() {
        // The array is fetched only once. Later calls, such as on refresh_activity, run init,
        // listener registration and resident card creation again on the same clients.
        if (cardClients == null) {
            cardClients = CardProvider.getInstance().getCardClients();
        }
        for (BaseCardClient client : cardClients) {
            if (client != null) {
                client.init();
                client.addCardClientListener(driveFragment);
                client.addLifeCycleObserver(driveFragment);
                client.addCardClientListener(mineFragment);
                client.createResidentCard();
            }
        }
    }

    @Override
    public void requestPermission(PermissionReqUtils.Type reqType, int requestCode) {
        // Serves the PerReqProvider role. A null type is ignored; otherwise the caller's request
        // code is used, and the result comes back through onActivityResult.
        if (reqType == null) {
            return;
        }
        PermissionReqUtils.requestPermissions(this, reqType, requestCode);
    }
}
