/*
 * Shows the privacy statement screen. onCreate builds the toolbar, heading and date text and the
 * data-center button, then starts loader 0. That loader reads the privacy statement file through
 * StatementLoader, and onLoadFinished puts the app name in place of the placeholders and renders
 * the text as clickable HTML in the theme's link colour. Link taps come back to onUrlClick, which
 * opens http and https targets in a browser. The button opens the system data privacy center, and
 * the portrait or landscape inset callbacks adjust the side margins of the public layout.
 */
package com.huawei.draleria.settings.notice;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.privacy.StatementUriUtils;

import app.util3.ComponentUtils2;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.R;

import app.constants.AppConstants;

import proxy.CommonFeatureProxy;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.huawei.hicar.common.CommonUtil;

public class PrivacyActivity extends HtmlBaseActivity implements StatementManager.OnUrlClickCallback, LoaderManager.LoaderCallbacks<String> {
    private Button dataCenterButton;
    private View contentContainer;

    /**
     * The activity is addressed by an explicit component name and started through
     * startActivitySafely rather than a direct startActivity call.
     */
    private void openDataPrivacyCenter(View view) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.dataprivacycenter.MainActivity");
        ComponentUtils2.startActivitySafely(this, intent);
    }

    /**
     * This is empty until onCreate assigns the container.
     */
    @Override
    protected Optional<View> provideContentView() {
        return Optional.ofNullable(this.contentContainer);
    }

    @Override
    protected Optional<Toolbar> provideToolbar() {
        return Optional.ofNullable((Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * Together with getMonth and getDayOfMonth, this gives the base class fixed date parts for the
     * statement.
     */
    @Override
    protected int getYear() {
        return 2021;
    }

    @Override
    protected int getMonth() {
        return 3;
    }

    @Override
    protected int getDayOfMonth() {
        return 27;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_description);
        initToolbar();
        ((TextView) findViewById(R.id.privacy_statement)).setText(getString(R.string.carservice_privacy_statement, new Object[]{CommonUtil.getAppNameSecond()}));
        setDateText((TextView) findViewById(R.id.date_text));
        this.contentContainer = findViewById(R.id.hwsubheader_layout_content);
        applyContentPadding(this.contentContainer);
        this.dataCenterButton = (Button) findViewById(R.id.data_center_button);
        this.dataCenterButton.setOnClickListener(view -> openDataPrivacyCenter(view));
        updateButtonVisibility(getIntent());
        // Loader id 0 with no arguments and this activity as the callbacks. If a loader with this
        // id already exists, for example after recreation, LoaderManager reuses it instead of
        // loading again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new HtmlBaseActivity.StatementLoader(this, StatementUriUtils.getPrivacyStatementFileName(), StatementUriUtils.getStatementDirectory());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        updateButtonVisibility(intent);
        super.onNewIntent(intent);
    }

    /**
     * The intent is only checked for null and its contents are not read. Visibility comes from the
     * AppConstants flag alone, on create and again on each new intent.
     */
    private void updateButtonVisibility(Intent intent) {
        if (intent == null) {
            return;
        }
        if (AppConstants.hideDataCenterButton) {
            this.dataCenterButton.setVisibility(View.GONE);
        } else {
            this.dataCenterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The clicked value is first mapped through getGrsHtml. Only http and https results are
     * opened, and any other scheme is ignored.
     */
    @Override
    public void onUrlClick(String url) {
        String privacyUrl = CommonFeatureProxy.getInstance().getGrsHtml(url);
        Uri uri = Uri.parse(privacyUrl);
        String scheme = uri.getScheme();
        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The intent is pinned to the stock browser package only when that package is enabled;
            // otherwise the system chooses the handler for the view intent.
            if (CommonUtil.isPackageEnabled(this, "com.android.browser")) {
                intent.setPackage("com.android.browser");
            }
            intent.setData(uri);
            IntentExEx.addHwFlags(intent, 16);
            ComponentUtils2.startActivitySafely(this, intent);
        }
    }

    /**
     * There is nothing to release, because the text view keeps the last rendered statement.
     */
    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        loadStatementText(data, CommonUtil.getThemeColor(this, android.R.attr.textColorLink), this);
    }

    /**
     * colorId is the resolved link colour value passed on to buildClickableHtml.
     */
    private void loadStatementText(String text, int colorId, StatementManager.OnUrlClickCallback callback) {
        String statementContent = text;
        // Replace every positional placeholder such as %1$s with the app name
        Matcher matcher = Pattern.compile("%[0-9]+[$]s").matcher(statementContent);
        // The matcher scans the original text while replacements go into statementContent. For
        // example, "%1$s and %12$s" becomes the app name twice, and a placeholder found a second
        // time is already gone, so that replace does nothing.
        while (matcher.find()) {
            statementContent = statementContent.replace(matcher.group(0), CommonUtil.getAppNameSecond());
        }
        TextView privacyText = (TextView) findViewById(R.id.privacy_describe_content);
        // The link movement method is set before the text so that the clickable spans respond to
        // taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(CommonUtil.trimTrailingSpaces(StatementManager.getInstance().buildClickableHtml(statementContent, privacyText, colorId, callback, true)));
    }

    /**
     * Landscape clears the side margins, while portrait takes the left and right insets. For
     * example, an inset left of 80 and right of 0 gives leftMargin 80 and rightMargin 0.
     */
    @Override
    public void onApplyLandscapeLayoutInsets(Rect insets) {
        applyLayoutMargins(0, 0);
    }

    @Override
    public void onApplyPortraitLayoutInsets(Rect insets) {
        applyLayoutMargins(insets.left, insets.right);
    }

    private void applyLayoutMargins(int leftMargin, int rightMargin) {
        View layout = findViewById(R.id.privacy_public_layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Margins are changed only when the parent uses LinearLayout params; otherwise the call
        // does nothing.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
            linearParams.leftMargin = leftMargin;
            linearParams.rightMargin = rightMargin;
            layout.setLayoutParams(linearParams);
        }
    }
}
