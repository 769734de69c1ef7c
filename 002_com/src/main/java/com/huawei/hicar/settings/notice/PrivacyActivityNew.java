/*
 * Shows a privacy statement from the app's bundled assets in a restricted WebView and, in one
 * mode, offers a button that opens a data-privacy activity in another package. onCreate first
 * settles which asset page to show and finishes at once if none is found. It then sets up the
 * layout and action bar and calls initWebView, which wires the button and loads the page. The
 * oobeMode flag read in onCreate drives the page choice, the system bar setup and the button's
 * visibility, so it must be set before initWebView runs.
 */
package com.huawei.hicar.settings.notice;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.huawei.hicar.R;
import com.huawei.hicar.base.app.DialogWindowHelper;
import com.huawei.draleria.base.app.SafeBaseActivity;
import com.huawei.hicar.base.constant.BaseConstants;
import com.huawei.hicar.base.util.ActivityStarter;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.DeviceTypeUtils;
import com.huawei.hicar.common.PrivacyResultSender;
import com.huawei.hicar.settings.util.PrivacyUtils;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;
import app.util3.IntentWrapperUtils;

/**
 * 隐私声明页面
 */
public class PrivacyActivityNew extends SafeBaseActivity {
    private static final String TAG = "PrivacyActivityNew ";

    private Button button;

    /**
     * Asset file name under privacystatement/; empty means no page was resolved, and in that case
     * finish sends no result.
     */
    private String privacyUrl = "";

    private WebView webView;

    private boolean oobeMode = false;

    private void setupPrivacyButton() {
        button = (Button) findViewById(R.id.data_privacy);
        button.setOnClickListener(privacyCenter -> {
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager",
                "com.huawei.dataprivacycenter.MainActivity");
            ActivityStarter.startActivity(this, intent);
        });
        // Runs from initWebView after setContentView and after oobeMode is set, since it needs
        // both the button view and the flag.
        updateButtonVisibility(getIntent());
    }

    private void initWebView() {
        setupPrivacyButton();
        webView = findViewById(R.id.privacy_statement_webview);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // JavaScript stays on for the page, while file, content and geolocation access and
        // password saving are switched off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(false);
        settings.setAllowContentAccess(false);
        settings.setSavePassword(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // These named JavaScript interfaces are removed so the loaded page cannot reach objects
        // exposed under those names.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        loadPrivacyPage(this, webView,
            "file:///android_asset/privacystatement/" + privacyUrl);
    }

    @Override
    protected void attachBaseContext(Context context) {
        if (context == null) {
            DraleRiaLog.d(TAG, "attachBaseContext context is null");
            return;
        }
        super.attachBaseContext(wrapWithLocale(context));
    }

    @Override
    public void finish() {
        super.finish();
        // An activity that finished early because no page name was found sends no result here.
        if (!TextUtils.isEmpty(privacyUrl)) {
            new PrivacyResultSender(this).sendResult(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        oobeMode = PrivacyUtils.isOobeMode();

        if (intent != null && intent.hasExtra("privacy_url ")) {
            privacyUrl = IntentWrapperUtils.getStringExtra(intent, "privacy_url ");
        }

        // Outside oobe mode, any name taken from the intent is overwritten with one fixed asset
        // page.
        if (!oobeMode) {
            privacyUrl = "draleria-draleria-zhixing-privacy-statement-oobe.htm";
        }

        // Fallback used only in oobe mode with no extra: the first entry of
        // PrivacyUtils.getPrivacyUrls(false) is taken. If that returns the two names a.htm and
        // b.htm, privacyUrl becomes a.htm, and initWebView loads that name from the
        // privacystatement asset folder.
        if (TextUtils.isEmpty(privacyUrl)) {
            Optional<String[]> privacyUrls = PrivacyUtils.getPrivacyUrls(false);
            if (privacyUrls != null && privacyUrls.isPresent() && privacyUrls.get().length > 0) {
                privacyUrl = privacyUrls.get()[0];
            }
        }

        // With no page to show, the activity closes before any layout is set, so initWebView and
        // the button setup never run.
        if (TextUtils.isEmpty(privacyUrl)) {
            finish();
            return;
        }

        setContentView(R.layout.drive_mode_front_layout);
        setActionBar(findViewById(R.id.navigation_bar_tabs));
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        DialogWindowHelper.applyWindowStyle(getWindow());

        if (!oobeMode) {
            getActionBar().setDisplayShowHomeEnabled(false);
            SystemBarHelper.a(getWindow());
        }
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            PrivacyUtils.clearWebView(webView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            DraleRiaLog.d(TAG, "item is null");
            return false;
        }
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    private void updateButtonVisibility(Intent intent) {
        // Without an intent, the button keeps the visibility set in its layout.
        if (intent == null) {
            return;
        }
        // The button is shown only in oobe mode and only when BaseConstants does not flag the
        // privacy center as hidden.
        if (oobeMode && !BaseConstants.isPrivacyCenterHidden) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void loadPrivacyPage(Context context, WebView webView, String originUrl) {
        // A missing argument leaves the WebView blank instead of throwing.
        if (webView == null || context == null || TextUtils.isEmpty(originUrl)) {
            DraleRiaLog.d(TAG, "setWebViewForPrivacy : webView is null or context or originUrl is empty.");
            return;
        }
        webView.loadUrl(originUrl);
        webView.setWebViewClient(new PrivacyWebViewClient(this));
    }

    /**
     * Applies the device font scale and the app locale to the base configuration and wraps the
     * context with it. If createConfigurationContext gives null, the unwrapped context is used.
     */
    private static Context wrapWithLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = DeviceTypeUtils.getFontScale();
        CommonUtil.setLocaleConfig(configuration);
        Context wrappedContext = context.createConfigurationContext(configuration);
        return wrappedContext == null ? context : wrappedContext;
    }
}
