/*
 * Builds the car settings home screen. onCreate inflates the main layout, sizes the top banner and
 * title, then adds one entry row; clicking that row opens CarSettingAiVoiceActivity tagged with
 * the home finish flag. The activity finishes when EventBus delivers "settings.app.home.finsh" or
 * when the dock reports a CAR_HOME click. When the activity was itself launched with the AI-voice
 * flag, it posts "settings.app.aivoice.finsh" after 300 ms. attachBaseContext forces a car UI mode
 * whose night bit follows ThemeConfigManager. Subclasses can reshape the content through
 * inflateEntryView, bindEntryView and onViewsReady, which initViews calls in that order.
 */
package com.huawei.hicar.settings.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.app.SafeFragmentActivity;
import com.huawei.draleria.base.listener.DeviceAiPluginListener;
import com.huawei.draleria.base.systemui.dock.DockState;
import app.util3.DraleRiaLog;
import com.huawei.hicar.base.util.ActivityStarter;
import com.huawei.hicar.common.app.AppLaunchUtils;
import com.huawei.hicar.common.CarSessionManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.settings.app.CarSettingAiVoiceActivity;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;
import app.util3.IntentWrapperUtils;

public class CarSettingHomeActivity extends SafeFragmentActivity
        implements DockStateManager.DockViewClickCallBack, View.OnClickListener, DeviceAiPluginListener {
    protected LinearLayout headerLayout;
    protected TextView titleView;
    protected LinearLayout contentLayout;
    protected Resources resources;
    private RelativeLayout bannerLayout;
    /**
     * This field is private and never reassigned, so onCreate always passes true to setupTopBar
     * and the header logo layout is always gone.
     */
    private boolean hideLogo = true;
    private Handler handler;
    /**
     * Registered in postFinishEvent and unregistered in onDestroy, so each registration is paired
     * with the activity's lifetime.
     */
    private CommonUtil.LifecycleRegistrar receiverHolder = new CommonUtil.LifecycleRegistrar();

    /**
     * Sizes the title to wrap its text and sets it to the app name. The flag is true when the logo
     * is hidden; the title then gets the setting_dp8 start gap instead of zero margins.
     */
    private void updateTitle(boolean clearMargins) {
        titleView = (TextView) findViewById(R.id.setting_title);
        if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.height = -2;
            params.width = -2;
            if (clearMargins) {
                params.setMargins(resources.getDimensionPixelSize(R.dimen.setting_dp8), 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            titleView.setLayoutParams(params);
        }
        // Unit 0 is pixels, so the dimension already resolved by getDimensionPixelSize is applied
        // without being scaled again.
        titleView.setTextSize(0, resources.getDimensionPixelSize(R.dimen.setting_sp8));
        titleView.setText(resources.getString(R.string.app_name));
    }

    // Subclasses may add further views here.
    protected void onViewsReady() {
    }

    /**
     * Runs last in onCreate. The delayed post happens only when the launching intent carries the
     * AI-voice flag.
     */
    private void postFinishEvent() {
        this.receiverHolder.register(this);
        if ("settings.app.aivoice.finsh".equals(IntentWrapperUtils.getStringExtra(getIntent(), "settingsAppIntentFlag"))) {
            this.handler = new Handler();
            // The posted string is not the one onEventMainThread reacts to, so this post never
            // finishes this activity itself. onDestroy removes the post if the activity dies
            // within 300 ms.
            this.handler.postDelayed(() -> EventBus.getDefault().post("settings.app.aivoice.finsh"), 300L);
        }
    }

    private void registerDockCallback() {
        DockStateManager.getInstance().registerViewClickCallback(this);
    }

    /**
     * Requires resources to be set first. Makes the banner visible, full width and top-bar height,
     * then either hides the header or makes it a square whose side is the top-bar height.
     */
    protected void setupTopBar(boolean hideLogoView) {
        this.bannerLayout = (RelativeLayout) findViewById(R.id.setting_banner_layout);
        this.bannerLayout.setVisibility(0);
        ViewGroup.LayoutParams layoutParams = this.bannerLayout.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.car_settings_top_bar_height);
        this.bannerLayout.setLayoutParams(layoutParams);
        this.headerLayout = (LinearLayout) findViewById(R.id.header_title_layout);
        if (hideLogoView) {
            // 8 is View.GONE, so the header takes no space and the title moves to the banner's
            // start.
            this.headerLayout.setVisibility(8);
        } else if (this.headerLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.headerLayout.getLayoutParams();
            params.height = resources.getDimensionPixelSize(R.dimen.car_settings_top_bar_height);
            params.width = resources.getDimensionPixelSize(R.dimen.car_settings_top_bar_height);
            params.setMargins(0, 0, 0, 0);
            this.headerLayout.setLayoutParams(params);
        }
        updateTitle(hideLogoView);
    }

    @Override
    public void attachBaseContext(Context context) {
        DraleRiaLog.info("CarSettingAppActivity ", "attachBaseContext");
        // With no incoming context, the fallback context is attached as is, and the car and night
        // uiMode override below is skipped.
        if (context == null) {
            DraleRiaLog.warn("CarSettingAppActivity ", "context is null");
            super.attachBaseContext((Context) AppLaunchUtils.getCurrentContext().orElseGet(CarApplication::getAppContext));
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // Assigning 3 (UI_MODE_TYPE_CAR) clears any previous night bits before one is ORed back.
        // For example, night mode gives 3 | 32 = 35, and day mode gives 3 | 16 = 19.
        configuration.uiMode = 3;
        if (ThemeConfigManager.getInstance().isNightMode()) {
            configuration.uiMode |= 32;
        } else {
            configuration.uiMode |= 16;
        }
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    /**
     * Builds the arrow shown at the end of the entry row.
     */
    protected ImageButton createIconButton() {
        ImageButton button = new ImageButton(this);
        // A non-clickable button does not consume taps, so touches on the arrow reach the row's
        // own click listener.
        button.setClickable(false);
        button.setBackgroundColor(this.resources.getColor(R.color.white_ten_percent));
        button.setFocusable(true);
        button.setDefaultFocusHighlightEnabled(false);
        button.setScaleType(ImageView.ScaleType.CENTER_CROP);
        button.setImageDrawable(this.resources.getDrawable(R.drawable.ic_setting_arrow_normal));
        // A newly constructed button has no layout params yet, so toMarginParams returns fresh
        // wrap-content margin params here.
        ViewGroup.MarginLayoutParams params = toMarginParams(button.getLayoutParams());
        params.setMargins(0, 0, this.resources.getDimensionPixelSize(R.dimen.setting_more_info_marginend), 0);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * contentLayout must be looked up before inflateEntryView adds the row to it.
     */
    protected void initViews() {
        this.contentLayout = (LinearLayout) findViewById(R.id.settings_layout);
        inflateEntryView();
        onViewsReady();
    }

    @Override
    public void onClick(View view) {
        // Only the AI voice entry id is handled; clicks on any other view are ignored.
        if (view == null) {
            DraleRiaLog.warn("CarSettingAppActivity ", "onClick view is null!");
        } else if (view.getId() == R.id.ai_voice_setting) {
            Intent intent = new Intent(this, CarSettingAiVoiceActivity.class);
            // The extra tells CarSettingAiVoiceActivity that it was opened from home.
            intent.putExtra("settingsAppIntentFlag", "settings.app.home.finsh");
            ActivityStarter.startActivity(this, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.setting_main_activity_view);
        // Cached before setupTopBar and initViews, because both read resources.
        this.resources = getResources();
        setupTopBar(this.hideLogo);
        initViews();
        registerDockCallback();
        postFinishEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DockStateManager.unregisterViewClickCallback(this);
        this.receiverHolder.unregister(this);
        // Clears the pending delayed post so the event is not sent after the activity is gone.
        Handler handler2 = this.handler;
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public void onDockViewClick(DockState state) {
        // Only a CAR_HOME click acts; it starts car home and closes this screen, while null and
        // other dock states are ignored.
        if (state != null) {
            if (state == DockState.CAR_HOME) {
                CarSessionManager.getInstance().startCarHome();
                finish();
            }
        }
    }

    /**
     * Delivered on the main thread, so calling finish here is done from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String loginEvent) {
        if ("settings.app.home.finsh".equals(loginEvent)) {
            finish();
        }
    }

    /**
     * Inflates the entry row without a parent and then adds it to contentLayout. The
     * ai_voice_setting container is stretched to full width with wrapped height before the texts
     * are bound.
     */
    protected void inflateEntryView() {
        View childView = LayoutInflater.from(this).inflate(R.layout.car_settings_app_entry_layout, null, false);
        this.contentLayout.addView(childView);
        LinearLayout mainEntrance = (LinearLayout) childView.findViewById(R.id.ai_voice_setting);
        ViewGroup.LayoutParams layoutParams = mainEntrance.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -2;
        mainEntrance.setLayoutParams(layoutParams);
        bindEntryView(childView, (TextView) childView.findViewById(R.id.name_text),
                (TextView) childView.findViewById(R.id.prompt_text));
    }

    /**
     * Fills the row's name and summary, adds the arrow to more_info, and makes this activity the
     * row's click listener.
     */
    protected void bindEntryView(View childView, TextView nameText, TextView promptText) {
        nameText.setText(this.resources.getString(R.string.settings_name));
        promptText.setText(this.resources.getString(R.string.settings_summary));
        ((LinearLayout) childView.findViewById(R.id.more_info)).addView(createIconButton());
        childView.setOnClickListener(this);
    }

    /**
     * Reuses existing MarginLayoutParams with both sizes forced to wrap content. Any other params
     * type, or null, is replaced by new wrap-content MarginLayoutParams, so its values are
     * dropped.
     */
    protected ViewGroup.MarginLayoutParams toMarginParams(ViewGroup.LayoutParams layoutParams) {
        ViewGroup.MarginLayoutParams params = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) layoutParams;
        }
        if (params != null) {
            params.width = -2;
            params.height = -2;
            return params;
        }
        ViewGroup.MarginLayoutParams params2 = new ViewGroup.MarginLayoutParams(-2, -2);
        return params2;
    }
}
