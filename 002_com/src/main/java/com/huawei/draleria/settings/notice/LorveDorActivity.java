/*
 * Settings page for the wake-up feature. It shows a control card with a switch, a card with a
 * download/progress button for the plugin, and a card of command words. Switch and button actions
 * do not change settings here. They either open NoticeLorveDorDialogActivity with a type extra or
 * start the plugin download through DeviceAiProxy. LorveDorControl is given the progress card and
 * the switch; its listeners are registered and it is refreshed in initProgressCard, then it is
 * unregistered and released in onDestroy.
 */
package com.huawei.draleria.settings.notice;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.lorvedor.CmdWordsView;
import app.lorvedor.LorveDorControl;
import proxy.DeviceAiProxy;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.settings.BaseActivity;

import huawei.android.widget.ProgressButton;

import java.util.Locale;

/**
 * 小艺免唤醒界面
 *
 */
public class LorveDorActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "PhoneSettingLorveDorActivity ";

    /**
     * Assigned first in initViews; every card setup reads it, so all of them must run after
     * initViews starts.
     */
    private Resources resources;
    private LorveDorControl wakeUpController;
    /**
     * Set in initSwitchCard and passed to LorveDorControl in initProgressCard, so the switch card
     * must be built first or the controller gets null.
     */
    private Switch wakeSwitch;
    private LinearLayout topCard;
    private LinearLayout progressCard;

    /**
     * 初始化 ActionBar
     */
    private void initActionBar() {
        setActionBar(findViewById(R.id.my_toolbar));
        // 获取actionBar，以便做一些操作
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title fills the shared word format with the app title string.
            actionBar.setTitle(String.format(Locale.ROOT,
                    CarApplication.getAppContext().getString(R.string.ai_frequence_button_word),
                    CarApplication.getAppContext().getString(R.string.app_title_string)));
        }
    }

    private void initTopCard() {
        TextView title = findViewById(R.id.tips_title);
        title.setText(resources.getString(R.string.ivi_lorvedor_tips_main_title));
        topCard = findViewById(R.id.cmd_card);
        new CmdWordsView().show(topCard, this, false);
    }

    private void initProgressCard() {
        progressCard = findViewById(R.id.wake_up_pghr);
        TextView titleText = progressCard.findViewById(R.id.title);
        TextView subTitleText = progressCard.findViewById(R.id.sub_title);

        titleText.setText(String.format(Locale.ROOT,
                resources.getString(R.string.ai_frequence_button_word),
                resources.getString(R.string.ai_free_up_name)));
        subTitleText.setText(resources.getString(R.string.ivi_free_wakeup_download));

        // Both cards use the same item layout with a switch and a progress button: this card shows
        // only the button, and the control card shows only the switch.
        Switch button = progressCard.findViewById(R.id.switch_button);
        ProgressButton progressButton = progressCard.findViewById(R.id.progress_button);
        button.setVisibility(View.GONE);
        progressButton.setVisibility(View.VISIBLE);
        progressButton.setTextColor(resources.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary));
        ImageButton imageButton = progressCard.findViewById(R.id.item_button);
        imageButton.setImageDrawable(resources.getDrawable(R.drawable.more_info_icon));
        // A background alpha of 0 hides the button's background while keeping the icon drawable
        // visible.
        imageButton.getBackground().setAlpha(0);

        wakeUpController = new LorveDorControl(this, progressCard, wakeSwitch, false);
        wakeUpController.registerListeners();
        wakeUpController.refresh();
        progressButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
    }

    private void initViews() {
        resources = getResources();
        initSwitchCard();
        initProgressCard();
    }

    private void initSwitchCard() {
        LinearLayout ctrlCard = findViewById(R.id.wakeup_control_card);
        TextView titleText = ctrlCard.findViewById(R.id.title);
        TextView subTitleText = ctrlCard.findViewById(R.id.sub_title);
        titleText.setText(String.format(Locale.ROOT, resources.getString(
                R.string.ai_frequence_button_word),
                resources.getString(R.string.app_title_string)));
        subTitleText.setText(String.format(Locale.ROOT, resources.getString(
                R.string.free_wake_up_open_only_dlna),
                resources.getString(R.string.ai_free_up_control)));

        wakeSwitch = ctrlCard.findViewById(R.id.switch_button);
        ProgressButton button = ctrlCard.findViewById(R.id.progress_button);
        wakeSwitch.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        // The initial state comes from DeviceAiProxy; setting it here does not open the dialog,
        // because onCheckedChanged ignores changes that are not pressed.
        wakeSwitch.setChecked(DeviceAiProxy.getInstance().isAgreeLorveDorOnCar());
        wakeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            DraleRiaLog.w(TAG, "onCheckedChanged buttonView is null");
            return;
        }
        if (buttonView.getId() != R.id.switch_button) {
            DraleRiaLog.w(TAG, "onCheckedChanged id not this");
            return;
        }
        // Only changes made by touch continue, so setChecked calls from code never open the
        // dialog.
        if (!buttonView.isPressed()) {
            return;
        }
        // Turning on gives type 1 when the plugin is installed and 0 when it is not; turning off
        // gives type 2.
        int anInt = isChecked
                ? (DeviceAiProxy.getInstance().isPluginInstalled() ? 1 : 0)
                : 2;
        Intent intent = new Intent(LorveDorActivity.this, NoticeLorveDorDialogActivity.class);
        intent.putExtra("type", anInt);
        ComponentUtils2.startActivitySafely(this, intent);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.w(TAG, "mOnclickListener view is null");
            return;
        }
        switch (v.getId()) {
            // The info icon opens the same dialog with type 3.
            case R.id.item_button:
                Intent intent = new Intent(this, NoticeLorveDorDialogActivity.class);
                intent.putExtra("type", 3);
                ComponentUtils2.startActivitySafely(this, intent);
                break;
            case R.id.progress_button:
                if (!(v instanceof ProgressButton)) {
                    DraleRiaLog.w(TAG, "mOnclickListener not is need widget");
                    return;
                }
                ProgressButton progressButton = (ProgressButton) v;
                CharSequence btnText = progressButton.getText();
                CharSequence downloadText = resources.getString(R.string.download);
                CharSequence updateText = resources.getString(R.string.ivi_lorvedor_update);
                // The download starts only when the label equals the download or update text;
                // clicks with any other label are ignored.
                if (TextUtils.equals(btnText, downloadText) || TextUtils.equals(btnText, updateText)) {
                    DeviceAiProxy.getInstance().startDownloadInstallPlugin(true, true);
                }
                break;
            default:
                 DraleRiaLog.w(TAG, "no match view click event");
                 break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_wakeup_activity);
        portraitInsetsEnabled = true;
        initActionBar();
        // initViews must precede initTopCard, because initTopCard reads resources, which initViews
        // assigns.
        initViews();
        initTopCard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is unregistered before release and then nulled, so a second onDestroy
        // pass does nothing.
        if (wakeUpController != null) {
            wakeUpController.unregisterListeners();
            wakeUpController.release();
            wakeUpController = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleHomeItem(item);
    }
}
