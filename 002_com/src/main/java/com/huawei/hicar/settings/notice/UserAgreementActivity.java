/*
 * Shows the user agreement as styled text, loading its HTML through a Loader and filling in the
 * product name. onCreate sets the layout, lets the base class set up the page and footer year,
 * stores the background view for getContentView and starts loader 0. onCreateLoader returns an
 * HtmlContentLoader for useragreement.html, and onLoadFinished writes the title and the parsed
 * body. The inset callbacks set the side margins of the main content.
 */
package com.huawei.hicar.settings.notice;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.huawei.draleria.settings.notice.HtmlBaseActivity;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.huawei.hicar.common.CommonUtil;

/**
 * 用户协议页面
 */
public class UserAgreementActivity extends HtmlBaseActivity implements LoaderManager.LoaderCallbacks<String> {
    private static final String TAG = "UserAgreementActivity ";

    private View contentView;

    @Override
    public void onLoaderReset(Loader<String> loader) {
        // do nothing
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String content) {
        // Null or empty content leaves the title and body as they are in the layout.
        if (TextUtils.isEmpty(content)) {
            DraleRiaLog.info(TAG, "onLoadFinished return!");
            return;
        }

        TextView userTextView = findViewById(R.id.reading_mode_privacy_statement_list_title);
        userTextView.setText(getResources().getString(R.string.user_agreement_phone_display, CommonUtil.getProductName()));
        // replace %1$s -- %2$s in html
        Pattern pattern = Pattern.compile("%[0-9]+[$]s");
        Matcher matcher = pattern.matcher(content);
        // The matcher walks the original text while content is rebuilt, and each replace swaps
        // every copy of a placeholder. For "Use %1$s on %2$s", both become the product name. A
        // placeholder found again is already gone, so replacing it again changes nothing.
        while (matcher.find()) {
            content = content.replace(matcher.group(0), CommonUtil.getProductName());
        }

        TextView contentTextView = findViewById(R.id.reading_mode_privacy_statement_list_body);
        // Parsed in legacy HTML mode, then passed through CommonUtil.cleanText before display.
        contentTextView.setText(CommonUtil.cleanText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)));
    }

    @Override
    protected Optional<View> getContentView() {
        // Empty until onCreate stores the background view.
        return Optional.ofNullable(contentView);
    }

    @Override
    protected Optional<Toolbar> getToolbar() {
        return Optional.ofNullable(findViewById(R.id.navigation_bar_tabs));
    }

    @Override
    public void onApplyLandscapeLayoutInsets(Rect insets) {
        // In landscape the insets are ignored and the side margins go to zero; portrait uses the
        // left and right insets.
        setHorizontalMargins(0, 0);
    }

    @Override
    public void onApplyPortraitLayoutInsets(Rect insets) {
        setHorizontalMargins(insets.left, insets.right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dual_screen_configuration_layout);
        initLayout();
        setStatementYear(findViewById(R.id.statement_footer_year));
        // Assigned before the loader starts, so getContentView returns this view from here on.
        contentView = findViewById(R.id.app_bg);
        setupToolbarContent(contentView);

        // initLoader with id 0 and no args leads to onCreateLoader and later onLoadFinished on
        // this activity.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new HtmlContentLoader(this, "useragreement.html");
    }

    private void setHorizontalMargins(int left, int right) {
        View mainContent = findViewById(R.id.main_content);
        ViewGroup.LayoutParams layoutParams = mainContent.getLayoutParams();
        // Margins change only when the main content sits in a LinearLayout; other layout params
        // are left alone.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.leftMargin = left;
            linearLayoutParams.rightMargin = right;
            mainContent.setLayoutParams(linearLayoutParams);
        }
    }

    @Override
    protected int getHeaderHeight() {
        return 6;
    }

    @Override
    protected int getFooterHeight() {
        return 3;
    }

    @Override
    protected int getStatementYear() {
        return 2020;
    }
}
