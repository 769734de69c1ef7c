/*
 * Shows a translucent tip dialog whose texts, dock state and buttons all come from the launching
 * intent. onCreate reads every extra into fields, inflates the layout, posts a dock state, then
 * binds and fills the views. initViews has to run after setContentView, and updateViews after
 * initViews, because the view fields are null until then. A click on the checkbox or the button
 * sends a local broadcast carrying the checkbox state and the tip id. A button click also resumes
 * the blocked app and closes the page.
 */
package com.huawei.draleria.common.app.tip;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.status.ThirdPartyAppStatusManager;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.Optional;

/**
 * 提示页面
 */
public class TipActivity extends AbstractBaseThemeActivity implements View.OnClickListener {
    /**
     * Dock state value from the "appType" extra; when it is absent it falls back to the value of
     * DockState.DEFAULT, and updateDockState then posts nothing.
     */
    private int appType;
    private DockState dockState;
    private HwTextView titleView;
    private HwTextView contentView;
    private HwCheckBox checkBox;
    private HwButton button;
    /**
     * -1 means no resource id was passed. For the checkbox and the button it hides the view. For
     * the title or content with no direct text, getString(-1) throws NotFoundException, which
     * getFormattedText catches, so the view shows an empty string.
     */
    private int titleTextId = -1;
    private int contentTextId = -1;
    /**
     * A non-empty direct text wins over the matching resource id in updateViews.
     */
    private String titleText = "";
    private String contentText = "";
    /**
     * Fallback argument for the content string's format placeholder when no app name can be
     * resolved from packageName.
     */
    private String contentTextParam = "";
    private String packageName = "";
    private int checkBoxTextId = -1;
    private int buttonTextId = -1;
    /**
     * Sent back in both click broadcasts so that receivers can tell which tip was answered.
     */
    private String tipId = "";

    /**
     * Gives dockState a non-null value before onCreate replaces it from the intent.
     */
    public TipActivity() {
        dockState = DockState.DEFAULT;
    }

    /**
     * get target package
     *
     * @return package name
     */
    public String getTargetPackage() {
        return packageName;
    }

    /**
     * Resolves the content format argument in three steps. An empty packageName returns
     * contentTextParam. A package unknown to CarDefaultAppManager also returns contentTextParam.
     * Otherwise it returns that app's name. For example, an installed package gives its app name,
     * while an unknown package with contentTextParam "X" gives "X".
     */
    private String getAppName() {
        if (TextUtils.isEmpty(packageName)) {
            return contentTextParam;
        }

        Optional<AppInfo> appInfo =
                CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
        if (!appInfo.isPresent()) {
            return contentTextParam;
        }

        return appInfo.get().getmName();
    }

    /**
     * An empty param uses the plain getString, and any other value is passed as the single format
     * argument. A missing resource is logged and "" is returned, so callers set an empty text
     * instead of crashing.
     */
    private String getFormattedText(int resId, String param) {
        String text = "";
        try {
            if (TextUtils.isEmpty(param)) {
                text = CarApplication.getAppContext().getString(resId);
            } else {
                text = CarApplication.getAppContext().getString(resId, param);
            }
        } catch (Resources.NotFoundException exception) {
            DraleRiaLog.error("TipActivity ", "updateText, the res id not found");
        }
        return text;
    }

    /**
     * The activity is the click listener for both the checkbox and the button. The spring motion
     * is attached to the button as a touch listener to give press feedback.
     */
    private void initViews() {
        titleView = findViewById(R.id.content_title);
        contentView = findViewById(R.id.content_text);
        checkBox = findViewById(R.id.checkbox);
        checkBox.setOnClickListener(this);
        button = findViewById(R.id.tip_btn);
        button.setOnClickListener(this);

        SpringMotion mSpringMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        button.setOnTouchListener(mSpringMotion);
    }

    /**
     * Posts to DockStateManager only when the mapped state is non-null and not DEFAULT, so an
     * intent without "appType" leaves the dock unchanged.
     */
    private void updateDockState() {
        DraleRiaLog.info("TipActivity ", "updateDockState appType: " + appType);
        dockState = DockState.getDockState(appType);
        if (dockState != null && dockState != DockState.DEFAULT) {
            DockStateManager.getInstance().postDockState(dockState);
        }
    }

    /**
     * The checkbox gets its text and is made visible only when a text id was passed. The button is
     * hidden when no id was passed and otherwise keeps the layout's visibility.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(titleText)) {
            titleView.setText(getFormattedText(titleTextId, null));
        } else {
            titleView.setText(titleText);
        }
        // Resolved even when contentText is set, in which case the result is not used.
        String paramText = getAppName();
        if (TextUtils.isEmpty(contentText)) {
            contentView.setText(getFormattedText(contentTextId, paramText));
        } else {
            contentView.setText(contentText);
        }

        if (checkBoxTextId != -1) {
            checkBox.setText(getFormattedText(checkBoxTextId, null));
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        if (buttonTextId != -1) {
            button.setText(getFormattedText(buttonTextId, null));
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        DraleRiaLog.info("TipActivity ", "onclick: " + view);
        if (view == null) {
            return;
        }
        // Both clicks share one intent carrying the current checked state and the tip id. Only the
        // action string tells the checkbox click apart from the button click.
        LocalBroadcastManager fLocalBroadcastManager =
                LocalBroadcastManager.getInstance(getBaseContext());
        Intent fIntent = new Intent();
        fIntent.putExtra("isChecked", checkBox.isChecked());
        fIntent.putExtra("tipId", tipId);
        // A checkbox click only broadcasts, and the tip stays open. A button click resumes the
        // blocked app through ThirdPartyAppStatusManager, broadcasts, then finishes. Any other
        // view id sends nothing.
        int id = view.getId();
        if (id == R.id.checkbox) {
            fIntent.setAction("com.huawei.draleria.tipactivity.click.checkbox.action");
            fLocalBroadcastManager.sendBroadcast(fIntent);
        } else if (id == R.id.tip_btn) {
            ThirdPartyAppStatusManager.getInstance().resumeBlockedApp();
            fIntent.setAction("com.huawei.draleria.tipactivity.click.button.action");
            fLocalBroadcastManager.sendBroadcast(fIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info("TipActivity ", "onCreate");
        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the activity closes before a layout is
        // set.
        if (intent == null) {
            DraleRiaLog.warn("TipActivity ", "null intent");
            finish();
            return;
        }

        // Every extra has a default, so a sparse intent still builds a page. Note that the
        // checkbox id is read from the key "checkboxTextId".
        appType =
                IntentWrapperUtils.getIntExtra(
                        intent, "appType", DockState.DEFAULT.getDockStateValue());
        tipId = IntentWrapperUtils.getStringExtra(intent, "tipId");
        titleTextId = IntentWrapperUtils.getIntExtra(intent, "titleTextId", -1);
        titleText = IntentWrapperUtils.getStringExtra(intent, "titleText");
        contentTextId = IntentWrapperUtils.getIntExtra(intent, "contentTextId", -1);
        contentText = IntentWrapperUtils.getStringExtra(intent, "contentText");
        contentTextParam = IntentWrapperUtils.getStringExtra(intent, "contentTextParam");
        packageName = IntentWrapperUtils.getStringExtra(intent, "packageName");
        checkBoxTextId = IntentWrapperUtils.getIntExtra(intent, "checkboxTextId", -1);
        buttonTextId = IntentWrapperUtils.getIntExtra(intent, "buttonTextId", -1);

        // The layout must exist before initViews looks up the views, and the views must exist
        // before updateViews fills them.
        setContentView(R.layout.activity_hwtranslucent_tip);
        updateDockState();
        initViews();
        updateViews();
    }
}
