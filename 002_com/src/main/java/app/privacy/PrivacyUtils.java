/*
 * Static helpers for a provisioning check on the global DEVICE_PROVISIONED setting and for WebView
 * handling. One WebView helper locks a view's settings down, one also makes it unfocusable, and
 * one detaches and destroys a view.
 */
package app.privacy;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

public class PrivacyUtils {
    private static final String TAG = "PrivacyUtils ";

    public static boolean isDeviceProvisioned() {
        ContentResolver contentResolver = CarApplication.getAppContext().getContentResolver();
        // A missing setting defaults to 0, so only a stored value of exactly 1 counts as
        // provisioned.
        int status = Settings.Global.getInt(contentResolver, Settings.Global.DEVICE_PROVISIONED, 0);
        return status == 1;
    }


    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            DraleRiaLog.warn(TAG, "webview is null");
            return;
        }
        ViewGroup parent = null;
        if (webView.getParent() instanceof ViewGroup) {
            parent = (ViewGroup) webView.getParent();
        }
        // A WebView whose parent is not a ViewGroup is left as it is; the whole teardown is
        // skipped.
        if (parent == null) {
            DraleRiaLog.warn(TAG, "parent is null");
            return;
        }

        // The view is detached first. Loading is then stopped, JavaScript and both clients are
        // cleared, and history and child views are removed. destroy comes last because the view
        // must not be used after it.
        parent.removeView(webView);
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    public static void disableWebView(WebView webView) {
        if (webView == null) {
            DraleRiaLog.warn(TAG, "webView is null");
            return;
        }
        applySecureSettings(webView);
        // Also drops focus, so the locked-down view cannot take keyboard focus.
        webView.setFocusable(false);

    }

    public static void applySecureSettings(WebView webView) {
        if (webView == null) {
            DraleRiaLog.warn(TAG, "webView is null");
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // JavaScript is turned off, and file, file-URL and content access are disabled, so loaded
        // pages run no script and cannot read local files or content providers.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setSavePassword(false);
        // Cached resources are used when present, even if stale, and the network is used
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Removes JavaScript bridges under these names if the view has them registered.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
