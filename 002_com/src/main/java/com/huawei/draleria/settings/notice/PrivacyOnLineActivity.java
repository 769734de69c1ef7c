/*
 * Shows an agreement or privacy statement page in a WebView and picks one of two paths when it is
 * created. Before the device is provisioned, it loads a fixed statement URL with JavaScript off.
 * Otherwise it builds a statement URL from intent extras and follows network changes. Both paths
 * inflate the WebView once through initWebView and load through loadUrlWithClients, whose clients
 * set pageFinished and loadError. onNetChange reads those two flags to keep the page, show the
 * empty page with a network-settings button, or load again, and every link the page follows goes
 * to an external VIEW activity instead of the WebView.
 */
package com.huawei.draleria.settings.notice;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import app.privacy.PrivacyUtils;
import app.privacy.StatementUriUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.window.ActivityUtils;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.huawei.draleria.R;
import com.huawei.draleria.common.layout.PhoneEmptyPageLayout;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.hms.framework.common.NetworkUtil;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class PrivacyOnLineActivity extends PhoneHtmlBaseActivity implements NetWorkManager.NetConnectedCallBack {
    private static final String TAG = "PrivacyOnLineActivity ";
    /**
     * Statement type from the "agrtype" extra, or 21 when that extra is absent;
     * StatementUriUtils.getStatementName takes it along with the "is_with_ai" extra.
     */
    private int agrType;
    /**
     * Stays null when the intent has no "agrtype" extra, and is forwarded to the statement URL
     * builder.
     */
    private String contentTag;
    private PhoneEmptyPageLayout emptyPageLayout;
    /**
     * Becomes the showLookMore argument of PrivacyJsInterface, both on the first load and on
     * reloads from onNetChange.
     */
    private boolean isNotThirdSdk;
    /**
     * Null until initWebView inflates the stub; onNetChange treats a null loadingView as a sign
     * that no WebView was ever set up.
     */
    private View loadingView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Cleared at the start of every load or reload and set by onPageFinished; while it is false,
     * losing the network switches to the empty page.
     */
    private boolean pageFinished = false;
    /**
     * Set by onReceivedError for any failed request in the current load; when true, a disconnect
     * also replaces the page with the empty page.
     */
    private boolean loadError = false;

    /**
     * Only the provisioning path passes true, which hides the action bar home icon and applies the
     * system bar helper; the other path stops after the toolbar and cutout setup.
     */
    private void configureWindow(boolean useActionBar) {
        initToolbar();
        ActivityUtils.setShortEdgeCutoutMode(getWindow());
        if (!useActionBar) {
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        SystemBarHelper.e(getWindow());
    }

    @Override
    protected Optional<Toolbar> provideToolbar() {
        return Optional.ofNullable((Toolbar) findViewById(R.id.id_privacy_on_line_activity_1409));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both inherited flags are set before either path calls setContentView.
        isCustomToolbar = true;
        isCustomStatusBar = true;
        // An unprovisioned device gets the fixed statement page and never registers for network
        // callbacks.
        if (!PrivacyUtils.isDeviceProvisioned()) {
            loadOobePage();
            return;
        }
        loadPrivacyPage();
    }

    private void loadPrivacyPage() {
        Intent intent = getIntent();
        // Without the "agrtype" extra, the type defaults to 21 and isNotThirdSdk to true. With it,
        // types 11 and 12 force false, and any other type is false only for the content tag
        // "3rdsdk" or "di". For example, type 5 with tag "di" gives false, and type 5 with a null
        // tag gives true.
        if (intent == null || !intent.hasExtra("agrtype")) {
            this.agrType = 21;
            this.isNotThirdSdk = true;
        } else {
            this.agrType = IntentWrapperUtils.getIntExtra(intent, "agrtype", 0);
            String contentTag = IntentWrapperUtils.getStringExtra(intent, "contenttag");
            this.contentTag = contentTag;
            int i = this.agrType;
            if (i == 12 || i == 11) {
                this.isNotThirdSdk = false;
            } else {
                this.isNotThirdSdk = !isThirdSdk(contentTag);
            }
        }
        setContentView(R.layout.privacy_on_line_activity_layout);
        configureWindow(false);
        // Starting offline shows the empty page without inflating the WebView, so loadingView
        // stays null until onNetChange reports a connection.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DraleRiaLog.warn(TAG, "no net");
            showEmptyPage();
        } else {
            loadAgreementUrl(this.isNotThirdSdk);
        }
        // Registered even when the page starts offline, so a later connection can trigger the
        // first load; onDestroy removes it.
        NetWorkManager.getInstance().addCallback(this);
    }

    private boolean isThirdSdk(String contentTag) {
        return TextUtils.equals("3rdsdk", contentTag) || TextUtils.equals("di", contentTag);
    }

    private void loadAgreementUrl(boolean isNotThirdSdk) {
        // "is_with_ai" defaults to true when it is missing.
        boolean isWithAi = IntentWrapperUtils.getBooleanExtra(getIntent(), "is_with_ai", true);
        String statementName = StatementUriUtils.getStatementName(this.agrType, isWithAi);
        // If this type has no statement name, the activity closes before any view is inflated.
        if (TextUtils.isEmpty(statementName)) {
            DraleRiaLog.warn(TAG, "baseUrl is empty");
            finish();
            return;
        }
        // Also reached from onNetChange while loadingView is still null; initWebView then does the
        // first inflation rather than a reload.
        initWebView(false, isNotThirdSdk);
        if (this.webView != null) {
            String version = IntentWrapperUtils.getStringExtra(getIntent(), "version");
            // The URL combines the statement name, contentTag and the optional "version" extra.
            loadUrlWithClients(this, this.webView, StatementUriUtils.buildStatementUrl(statementName, this.contentTag, version));
        }
    }

    private void loadOobePage() {
        String privacyStatementUrl = StatementUriUtils.getPrivacyStatementUrl();
        // An empty URL finishes the activity before setContentView, so nothing is shown.
        if (TextUtils.isEmpty(privacyStatementUrl)) {
            DraleRiaLog.warn(TAG, "not oobe file");
            finish();
            return;
        }
        setContentView(R.layout.privacy_on_line_activity_layout);
        configureWindow(true);
        initWebView(true, false);
        if (this.webView != null) {
            this.webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return PrivacyOnLineActivity.consumeLongClick(view);
                }
            });
            // JavaScript is kept off for the provisioning page before its URL loads.
            this.webView.getSettings().setJavaScriptEnabled(false);
            loadUrlWithClients(this, this.webView, privacyStatementUrl);
        }
    }

    /**
     * isOobe selects OOBE mode, in which JavaScript is not enabled here. showLookMore is handed to
     * PrivacyJsInterface. The first call inflates the stub and configures the WebView. Later calls
     * reuse it, reset the load flags and reload the current page.
     */
    private void initWebView(boolean isOobe, boolean showLookMore) {
        // Hiding the empty page first lets a successful reconnect replace it with the loading
        // view.
        LinearLayout linearLayout = this.emptyPageLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        // If either view is null, the stub has not been inflated yet; the reconnect path relies on
        // this check to choose inflation over reload.
        if (this.loadingView == null || this.webView == null) {
            ((ViewStub) findViewById(R.id.privacy_on_line_activity_id)).inflate();
            this.loadingView = findViewById(R.id.privacy_on_line_activity_loading_view);
            this.progressBar = (ProgressBar) findViewById(R.id.privacy_on_line_activity_progress_bar);
            this.webView = (WebView) findViewById(R.id.privacy_on_line_activity_web_view);
            PrivacyUtils.disableWebView(this.webView);
            if (!isOobe) {
                this.webView.getSettings().setJavaScriptEnabled(true);
            }
            PrivacyJsInterface privacyJsInterface = new PrivacyJsInterface(this, showLookMore);
            // The same interface object is exposed to page scripts under two names, "checkMore"
            // and "agrattr".
            this.webView.addJavascriptInterface(privacyJsInterface, "checkMore");
            this.webView.addJavascriptInterface(privacyJsInterface, "agrattr");
            // Forced dark rendering is off in the special UI mode and on otherwise.
            this.webView.getSettings().setForceDark(
                    CommonUtil.isSpecialUiMode() ? WebSettings.FORCE_DARK_OFF : WebSettings.FORCE_DARK_ON);
            return;
        }
        // The reload keeps the URL that is already loaded, so the statement URL is not rebuilt on
        // this path.
        this.loadingView.setVisibility(View.VISIBLE);
        this.pageFinished = false;
        this.loadError = false;
        this.webView.reload();
    }

    // Long presses are swallowed so no text selection or context menu appears.
    private static boolean consumeLongClick(View view) {
        return true;
    }

    private void loadUrlWithClients(Context context, WebView targetWebView, String url) {
        // A null WebView or context, or an empty URL, leaves the view without clients or content.
        if (targetWebView == null || context == null || TextUtils.isEmpty(url)) {
            DraleRiaLog.warn(TAG, "setWebViewForPrivacy pram error");
            return;
        }
        // The flags are reset before loading so results from an earlier load do not carry over
        // into onNetChange.
        this.pageFinished = false;
        this.loadError = false;
        targetWebView.loadUrl(url);
        targetWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                if (PrivacyOnLineActivity.this.progressBar != null) {
                    PrivacyOnLineActivity.this.progressBar.setVisibility(View.GONE);
                }
                PrivacyOnLineActivity.this.pageFinished = true;
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Because openUrlExternally returns true, no navigation ever happens inside this
                // WebView.
                return PrivacyOnLineActivity.this.openUrlExternally(webView, webResourceRequest);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                PrivacyOnLineActivity.this.loadError = true;
            }
        });
        targetWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the bar is hidden; any lower value shows the bar again if it was hidden
                // and sets its progress, so 40 shows it at 40.
                if (newProgress == 100) {
                    PrivacyOnLineActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    if (PrivacyOnLineActivity.this.progressBar.getVisibility() == View.GONE) {
                        PrivacyOnLineActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }
                    PrivacyOnLineActivity.this.progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(webView, newProgress);
            }
        });
    }

    private boolean openUrlExternally(WebView view, WebResourceRequest webResourceRequest) {
        if (view == null || webResourceRequest == null) {
            DraleRiaLog.warn(TAG, "view or request is null.");
            return true;
        }
        Intent intent = new Intent();
        // The requested URL goes to whichever activity handles ACTION_VIEW, in a new task; the
        // request counts as handled either way, including the null case.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(webResourceRequest.getUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(this, intent);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            PrivacyUtils.destroyWebView(this.webView);
        }
        // Removal runs on both paths, though only the non-provisioning path adds the callback.
        NetWorkManager.getInstance().removeCallback(this);
    }

    @Override
    public void onNetChange(boolean isConnected) {
        DraleRiaLog.info(TAG, "onNetChange isConnected = " + isConnected);
        // On disconnect, a page that finished without error stays visible, while an unfinished or
        // failed page is replaced by the empty page; for example, a disconnect mid-load, with
        // pageFinished still false, shows the empty page.
        if (!isConnected) {
            if (!this.pageFinished || this.loadError) {
                showEmptyPage();
                return;
            }
            return;
        }
        // On connect, a null loadingView means the WebView was never inflated, so the full load
        // path runs; otherwise the existing WebView reloads.
        View view = this.loadingView;
        if (view == null) {
            loadAgreementUrl(this.isNotThirdSdk);
        } else {
            initWebView(false, this.isNotThirdSdk);
        }
    }

    private void showEmptyPage() {
        View view = this.loadingView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        LinearLayout linearLayout = this.emptyPageLayout;
        // An absent layout is inflated, and a visible one is looked up again and its button set
        // again. Only a hidden existing layout is simply made visible, keeping the button set
        // earlier.
        if (linearLayout == null || linearLayout.getVisibility() == View.VISIBLE) {
            if (this.emptyPageLayout == null) {
                ((ViewStub) findViewById(R.id.privacy_on_line_activity_id_2)).inflate();
            }
            this.emptyPageLayout = (PhoneEmptyPageLayout) findViewById(R.id.privacy_on_line_activity_empty_page_layout);
        } else {
            this.emptyPageLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The button opens the wireless settings screen.
        this.emptyPageLayout.setButton(getResources().getString(R.string.privacy_on_line_activity_string), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyOnLineActivity.this.openNetworkSettings(view);
            }
        });
    }

    private void openNetworkSettings(View view) {
        ComponentUtils2.startWirelessSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar color is applied again on each resume.
        getWindow().setStatusBarColor(getColor(R.color.card_content_view_background_color));
    }
}
