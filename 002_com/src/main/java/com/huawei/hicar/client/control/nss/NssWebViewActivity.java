/*
 * Shows the NSS survey page whose URL arrives as the launch intent's data. onCreate cancels the
 * pop notification and builds the layout; with a network it loads the URL, otherwise it shows an
 * empty page whose button opens wireless settings. A network-change callback loads or reloads the
 * page when connectivity returns, while the pageLoaded and loadError flags set by the web client
 * decide whether a lost connection hides the page. onDestroy tears down the web view, unregisters
 * the callback and releases NssManager.
 */
package com.huawei.hicar.client.control.nss;

import com.huawei.draleria.client.control.nss.NssManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.layout.PhoneEmptyPageLayout;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.settings.notice.HtmlBaseActivity;
import com.huawei.hms.framework.common.NetworkUtil;

import app.privacy.PrivacyUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.StringUtils2;
import app.window.ActivityUtils;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.UserActionsEnum$NssPopStatus;

public class NssWebViewActivity extends HtmlBaseActivity implements NetWorkManager.NetConnectedCallBack {
    /**
     * Created together with the web view; null tells onNetChange that no web view was built yet,
     * so a first load is needed rather than a reload.
     */
    private View loadingView;
    /**
     * Set by onReceivedError and cleared before each load; when true, a network drop swaps in the
     * empty page even after loading finished.
     */
    private boolean loadError = false;
    /**
     * The entry URL; back navigation that reaches it leaves the activity instead of stepping
     * through history.
     */
    private String mBaseUrl = "";
    private PhoneEmptyPageLayout mEmptyPageLayout;
    private ProgressBar mProgressBar;
    private boolean pageLoaded = false;
    private WebView webView;

    @Override
    protected Optional<Toolbar> provideToolbar() {
        return Optional.ofNullable((Toolbar) findViewById(R.id.nss_toolbar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled before the layout is built, so the notification goes away even if the page
        // cannot load.
        NssManager.getInstance().cancelPopNotification();
        initNormalLayout();
    }

    private void initNormalLayout() {
        DraleRiaLog.debug("NssWebViewActivity ", "initNormalLayout");
        setContentView(R.layout.activity_nss_web_view);
        initToolbar();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DraleRiaLog.warn("NssWebViewActivity ", "no net");
            showEmptyPage();
        } else {
            loadUrlFromIntent();
        }
        // Registered even when offline, so onNetChange can load the page once a network appears;
        // onDestroy removes it.
        NetWorkManager.getInstance().addCallback(this);
    }

    /**
     * Needs intent data: a null Uri throws here. An empty URL finishes the activity; otherwise the
     * web view is set up and the URL loaded.
     */
    private void loadUrlFromIntent() {
        Uri uri = getIntent().getData();
        Objects.requireNonNull(uri);
        this.mBaseUrl = uri.toString();
        if (TextUtils.isEmpty(this.mBaseUrl)) {
            DraleRiaLog.warn("NssWebViewActivity ", "baseUrl is empty");
            finish();
            return;
        }
        initWebView();
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            setWebViewForNss(this, currentWebView, this.mBaseUrl);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        PhoneEmptyPageLayout phoneEmptyPageLayout = this.mEmptyPageLayout;
        if (phoneEmptyPageLayout != null) {
            phoneEmptyPageLayout.setVisibility(View.GONE);
        }
        View view = this.loadingView;
        if (view == null || this.webView == null) {
            ((ViewStub) findViewById(R.id.loading_layout_stub)).inflate();
            this.loadingView = findViewById(R.id.loading_bar_relative_layout);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_online_update);
            this.mProgressBar = progressBar;
            WebView newWebView = (WebView) findViewById(R.id.nss_web_view);
            this.webView = newWebView;
            newWebView.requestFocus();
            PrivacyUtils.applySecureSettings(this.webView);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            // FORCE_DARK_ON (2) unless in special UI mode, then FORCE_DARK_OFF (0).
            this.webView.getSettings().setForceDark(!CommonUtil.isSpecialUiMode() ? 2 : 0);
            return;
        }
        view.setVisibility(View.VISIBLE);
        this.pageLoaded = false;
        this.loadError = false;
        this.webView.reload();
    }

    private void setWebViewForNss(Context context, WebView targetWebView, String targetUrl) {
        if (targetWebView == null || context == null || TextUtils.isEmpty(targetUrl)) {
            DraleRiaLog.warn("NssWebViewActivity ", "setWebViewForNss : webView is null or context or originUrl is empty.");
            return;
        }
        // Flags are reset so results from an earlier load do not carry over.
        this.pageLoaded = false;
        this.loadError = false;
        targetWebView.loadUrl(targetUrl);
        // onPageFinished marks the page loaded and hides the bar; onReceivedError only records the
        // error for onNetChange.
        targetWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (NssWebViewActivity.this.mProgressBar != null) {
                    NssWebViewActivity.this.mProgressBar.setVisibility(View.GONE);
                }
                NssWebViewActivity.this.pageLoaded = true;
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                NssWebViewActivity.this.loadError = true;
            }
        });
        targetWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; otherwise a hidden bar is shown again before its progress
                // is set, so a reload brings it back.
                if (newProgress == 100) {
                    NssWebViewActivity.this.mProgressBar.setVisibility(View.GONE);
                } else if (NssWebViewActivity.this.mProgressBar.getVisibility() == View.GONE) {
                    NssWebViewActivity.this.mProgressBar.setVisibility(View.VISIBLE);
                    NssWebViewActivity.this.mProgressBar.setProgress(newProgress);
                } else {
                    NssWebViewActivity.this.mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Within page history, back steps backward until the current URL equals the base URL, then
        // closes the activity.
        if (this.webView != null && this.webView.canGoBack()) {
            String url = this.webView.getUrl();
            if (url.equals(this.mBaseUrl)) {
                super.onBackPressed();
            } else {
                this.webView.goBack();
            }
        } else {
            // Leaving with no history reports an exit event when the intent carries a batch.
            // Example: batch "2" yields JSON with operationType from EXIT_SURVEY_POSITION, curDays
            // from NssManager, "batch":2 and the quoted model id; Locale.ENGLISH keeps digits
            // ASCII.
            String batch = getIntent().getStringExtra("batch");
            if (!TextUtils.isEmpty(batch)) {
                BdReporter.reportE(CarApplication.getAppContext(), 162, String.format(Locale.ENGLISH, "{\"operationType\":%d,\"curDays\":%d,\"batch\":%d,\"modelId\":\"%s\"}", Integer.valueOf(UserActionsEnum$NssPopStatus.EXIT_SURVEY_POSITION.getValue()), Integer.valueOf(NssManager.getInstance().getCurDays()), Integer.valueOf(StringUtils2.parseIntOrZero(batch)), NssManager.getInstance().getLastConnectModelId()));
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            PrivacyUtils.destroyWebView(currentWebView);
        }
        // Balances the addCallback in initNormalLayout so no network events reach the destroyed
        // activity.
        NetWorkManager.getInstance().removeCallback(this);
        NssManager.release();
    }

    @Override
    public void onNetChange(boolean connected) {
        DraleRiaLog.debug("NssWebViewActivity ", "onNetChange isConnected = " + connected);
        // On disconnect, a page that finished loading without error stays on screen; otherwise the
        // empty page is shown.
        if (!connected) {
            if (!this.pageLoaded || this.loadError) {
                showEmptyPage();
            }
        } else if (this.loadingView == null) {
            loadUrlFromIntent();
        } else {
            initWebView();
        }
    }

    /**
     * An existing hidden empty page is only made visible; otherwise the stub is inflated on first
     * use, the layout is looked up and its button wired to open wireless settings.
     */
    private void showEmptyPage() {
        View view = this.loadingView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        PhoneEmptyPageLayout phoneEmptyPageLayout = this.mEmptyPageLayout;
        if (phoneEmptyPageLayout != null && phoneEmptyPageLayout.getVisibility() != View.VISIBLE) {
            this.mEmptyPageLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (this.mEmptyPageLayout == null) {
            ((ViewStub) findViewById(R.id.phone_no_network_page)).inflate();
        }
        this.mEmptyPageLayout = (PhoneEmptyPageLayout) findViewById(R.id.empty_page);
        this.mEmptyPageLayout.setButton(getResources().getString(R.string.wap_no_network), v -> onRetryClick(v));
    }

    private void onRetryClick(View v) {
        ComponentUtils2.startWirelessSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setStatusBarColor(getColor(R.color.notice_toolbar_color));
    }

    @Override
    public void initToolbar() {
        DraleRiaLog.debug("NssWebViewActivity ", "initActionBar");
        Optional<Toolbar> optionalToolbar = provideToolbar();
        if (optionalToolbar.isPresent()) {
            setActionBar(optionalToolbar.get());
            ActivityUtils.setShortEdgeCutoutMode(getWindow());
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(CarApplication.getAppContext().getString(R.string.huawei_customer_service));
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }
}
