/*
 * Shows the third-party SDK privacy statement from bundled assets in a restricted WebView.
 * onCreate sets the layout and action bar, applies the window style and, outside oobe mode, the
 * system bar setup. It then calls initWebView, which configures the WebView, asks StatementManager
 * for the asset path and hands the page to PrivacyUtils.loadPrivacyPage. Every call to finish
 * sends result 2 through PrivacyResultSender, including the early one made when no asset is found.
 */
package com.huawei.hicar.settings.notice;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.huawei.hicar.R;
import com.huawei.hicar.base.app.DialogWindowHelper;
import com.huawei.draleria.base.app.SafeBaseActivity;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.DeviceTypeUtils;
import com.huawei.hicar.common.PrivacyResultSender;
import com.huawei.hicar.settings.util.PrivacyUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * 第三方SDK隐私声明页面
 */
public class ThirdSdkPrivacyActivity extends SafeBaseActivity {
    private static final String TAG = "ThirdSdkPrivacyActivity ";

    private WebView webView;

    /**
     * 初始化网页
     */
    private void initWebView() {
        // Must run after setContentView in onCreate, since the WebView is looked up in that
        // layout.
        webView = findViewById(R.id.privacy_statement_webview);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Scripts run in the page, while file, content and geolocation access and saved passwords
        // stay off.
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
        // Removing these named interfaces keeps the page from calling objects exposed under those
        // names.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        String assetName = StatementManager.getInstance().getAssetPath(this, "thirdsdk_privacy.html");
        // An empty asset path closes the activity before anything is loaded, and finish still
        // sends its result.
        if (TextUtils.isEmpty(assetName)) {
            DraleRiaLog.d(TAG, "AssetPath is empty");
            finish();
            return;
        }
        PrivacyUtils.loadPrivacyPage(this, webView, "file:///android_asset/" + assetName);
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
        // Unlike PrivacyActivityNew, this sends the result on every finish, whether or not a page
        // was loaded.
        new PrivacyResultSender(this).sendResult(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draleria_third_party_statement_layout);

        setActionBar(findViewById(R.id.navigation_bar_tabs));
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        DialogWindowHelper.applyWindowStyle(getWindow());
        // Outside oobe mode, the home icon is hidden and the window goes through SystemBarHelper
        // before the page loads.
        if (!PrivacyUtils.isOobeMode()) {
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
        // Only the home button is handled here, by acting as back; other items go to the base
        // class, and a null item returns false.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Wraps the context the same way as PrivacyActivityNew: device font scale plus app locale,
     * keeping the plain context if wrapping yields null.
     */
    private static Context wrapWithLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = DeviceTypeUtils.getFontScale();
        CommonUtil.setLocaleConfig(configuration);
        Context wrappedContext = context.createConfigurationContext(configuration);
        return wrappedContext == null ? context : wrappedContext;
    }
}
