/*
 * Shows a tip screen whose title, body, optional checkbox and optional button are all chosen by
 * intent extras. onCreate reads every extra, inflates the layout, posts a dock state, looks up the
 * views and then fills them; updateViews needs the views found by initViews, so that order
 * matters. Explicit strings win over resource ids, and the body can be a resource formatted with
 * an app name. Clicks are sent as local broadcasts carrying tipId and the checkbox state, and only
 * the button closes the screen.
 */
package com.huawei.hicar.common.tip;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

/**
 * Tip activity
 *
 */
public class TipActivity extends AbstractBaseThemeActivity implements View.OnClickListener {
    private static final String TAG = "TipActivity ";

    /**
     * Marks a resource-id extra as absent; it is the default for all four id fields.
     */
    private static final int INVALID_INTEGER_EXTRA = -1;

    private int titleTextId = INVALID_INTEGER_EXTRA;

    private int contentTextId = INVALID_INTEGER_EXTRA;

    /**
     * Explicit title, preferred over titleTextId whenever it is not empty.
     */
    private String titleText = "";

    private String contentText = "";

    /**
     * Format argument for the content resource, and also the fallback app name when packageName
     * gives no app.
     */
    private String contentTextParam = "";

    private int checkboxTextId = INVALID_INTEGER_EXTRA;

    private int buttonTextId = INVALID_INTEGER_EXTRA;

    /**
     * Derived from appType; a null or DEFAULT state means nothing is posted.
     */
    private DockState dockState = DockState.DEFAULT;

    private int appType;

    private HwTextView titleView;

    private HwTextView contentView;

    private HwCheckBox checkBox;

    private HwButton button;

    /**
     * When set and known, its app's name is used as the content argument instead of
     * contentTextParam.
     */
    private String packageName = "";

    /**
     * Echoed back in every click broadcast so the receiver can tell which tip was answered.
     */
    private String tipId = "";

    /**
     * Example: a packageName that is empty or unknown to CarDefaultAppManager returns
     * contentTextParam, while a known package returns that app's name.
     */
    private String getAppName() {
        if (TextUtils.isEmpty(packageName)) {
            return contentTextParam;
        }
        Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
        return !appInfo.isPresent() ? contentTextParam : appInfo.get().getmName();
    }

    /**
     * An empty parameter selects the plain getString; otherwise the resource is formatted with it.
     * A missing resource, such as the default id -1 when no title extra was given, is caught and
     * gives an empty string.
     */
    private String getText(int resId, String textParam) {
        String text = "";
        try {
            if (TextUtils.isEmpty(textParam)) {
                text = CarApplication.getInstance().getString(resId);
            } else {
                text = CarApplication.getInstance().getString(resId, textParam);
            }
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "updateText, the res id not found");
        }
        return text;
    }

    private void initViews() {
        titleView = (HwTextView) findViewById(R.id.tip_activity_title_text);
        contentView = (HwTextView) findViewById(R.id.tip_activity_content_text);
        checkBox = (HwCheckBox) findViewById(R.id.tip_activity_checkbox);
        checkBox.setOnClickListener(this);
        button = (HwButton) findViewById(R.id.tip_activity_button);
        button.setOnClickListener(this);

        // The button gets a light spring press effect; the checkbox does not.
        SpringMotion buttonTouchListener = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        button.setOnTouchListener(buttonTouchListener);
    }

    private void updateDockState() {
        DraleRiaLog.info(TAG, "updateDockState appType: " + appType);
        // getDockState may return null; only a non-null state other than DEFAULT is posted.
        dockState = DockState.getDockState(appType);
        if (dockState != null && dockState != DockState.DEFAULT) {
            DockStateManager.getInstance().postDockState(dockState);
        }
    }

    private void updateViews() {
        // update title text
        if (TextUtils.isEmpty(titleText)) {
            titleView.setText(getText(titleTextId, null));
        } else {
            titleView.setText(titleText);
        }

        // update content text
        String appName = getAppName();
        if (TextUtils.isEmpty(contentText)) {
            contentView.setText(getText(contentTextId, appName));
        } else {
            contentView.setText(contentText);
        }

        // set checkbox
        if (checkboxTextId != INVALID_INTEGER_EXTRA) {
            // The checkbox appears only when its text id was supplied.
            checkBox.setText(getText(checkboxTextId, null));
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // set button text
        if (buttonTextId != INVALID_INTEGER_EXTRA) {
            button.setText(getText(buttonTextId, null));
        } else {
            // Without a button text id the button is hidden, so no click can send the button
            // broadcast or finish the screen from here.
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info(TAG, "onCreate");
        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the screen closes at once.
        if (intent == null) {
            DraleRiaLog.warn(TAG, "null intent");
            finish();
            return;
        }

        // appType defaults to the DEFAULT dock state's own value.
        appType = IntentWrapperUtils.getIntExtra(intent, "appType", DockState.DEFAULT.getDockStateValue());
        tipId = IntentWrapperUtils.getStringExtra(intent, "tipId");
        titleTextId = IntentWrapperUtils.getIntExtra(intent, "titleTextId", INVALID_INTEGER_EXTRA);
        titleText = IntentWrapperUtils.getStringExtra(intent, "titleText");
        contentTextId = IntentWrapperUtils.getIntExtra(intent, "contentTextId", INVALID_INTEGER_EXTRA);
        contentText = IntentWrapperUtils.getStringExtra(intent, "contentText");
        contentTextParam = IntentWrapperUtils.getStringExtra(intent, "contentTextParam");
        packageName = IntentWrapperUtils.getStringExtra(intent, "packageName");
        checkboxTextId = IntentWrapperUtils.getIntExtra(intent, "checkboxTextId", INVALID_INTEGER_EXTRA);
        buttonTextId = IntentWrapperUtils.getIntExtra(intent, "buttonTextId", INVALID_INTEGER_EXTRA);

        // The layout must be set before initViews, since findViewById looks the views up in it.
        setContentView(R.layout.tip_activity_layout);
        updateDockState();
        initViews();
        updateViews();
    }

    @Override
    public void onClick(View view) {
        DraleRiaLog.info(TAG, "onclick: " + view);
        if (view == null) {
            return;
        }
        // A local broadcast reaches only receivers registered through LocalBroadcastManager in
        // this app's process.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getBaseContext());
        Intent intent = new Intent();
        // The checkbox state is sent with both actions, read at the moment the click is handled.
        intent.putExtra("isChecked", checkBox.isChecked());
        intent.putExtra("tipId", tipId);
        int id = view.getId();
        // A checkbox click only reports, while a button click reports and then closes the screen.
        if (id == R.id.tip_activity_checkbox) {
            intent.setAction("com.huawei.hicar.tipactivity.click.checkbox.action");
            manager.sendBroadcast(intent);
        } else if (id == R.id.tip_activity_button) {
            intent.setAction("com.huawei.hicar.tipactivity.click.button.action");
            manager.sendBroadcast(intent);
            finish();
        } else {
            // do nothing
        }
    }

    /**
     * Returns the packageName extra as read in onCreate, or an empty string before onCreate runs.
     */
    public String getAppPackageName() {
        return packageName;
    }
}
