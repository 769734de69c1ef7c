/*
 * Shows the downloadable apps as a grid grouped under category titles and lets the user update
 * every app at once. On creation the activity registers itself with the AppGalleryViewManager
 * singleton as an IAppGalleryView and asks it to load apps for seven card ids. The manager reports
 * load results, polling results, status changes and download failures through the interface
 * methods, which may run off the main thread; UI work from them is moved to the main thread
 * through showStateSafely or a posted runnable. The loading, error and notice panels come from
 * ViewStubs inflated on first show; the list itself appears in showAppList. Confirmation dialogs
 * share one callback that dispatches on the dialog tag.
 */
package com.huawei.draleria.externalapps.appgallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import appgallery.AppGalleryCategoryTitle;
import appgallery.AppGalleryInfo;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.bdreport.ExternalAppsReportHelper;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.externalapps.appgallery.controll.AppGalleryViewManager;
import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;
import com.huawei.draleria.externalapps.appgallery.view.AppGalleryAdapter;
import com.huawei.draleria.externalapps.appgallery.view.GridSpacingDecoration;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import app.display6.CarDisplayUtils;

import app.display2.AppGalleryUtils;
import app.display2.ScaleUtils;

import car.input.RockerUtils;
import car.input.ViewInfo2;

import app.ixvafen.AppIxvaFenUtils;

import proxy.CommonFeatureProxy;

import app.theme2.ThemeUtils;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * appGallery ui
 *
 */
public class AppGalleryActivity extends AbstractBaseThemeActivity implements View.OnClickListener,
        IAppGalleryView {
    private static final String TAG = "AppGalleryActivity ";

    /**
     * Same value as View.VISIBLE, so the two are used interchangeably in setVisibility calls.
     */
    private static final int VISIBLE = 0;

    /**
     * Server error code: a load or download failure with this code shows the polling notice and
     * starts roll polling instead of a hard failure.
     */
    private static final int ERROR_CODE_SERVER_ERR = 15;

    /**
     * Treated like a failed bind: shows the connect-failed notice.
     */
    private static final int ERROR_CODE_NO_SUCH_PACKAGE = 2;

    private static final int ERROR_CODE_BIND_FAILED = 7;

    /**
     * Button tags passed to onDialogDismiss; "left" runs the action in onUpdateAllDialog and
     * onMobileNetworkDialog, "right" only logs.
     */
    private static final String RIGHT = "right";

    private static final String LEFT = "left";

    private static final int FACTOR_3 = 3;

    private static final int FACTOR_2 = 2;

    private static final int FACTOR_1 = 1;

    private static final int NUMBER_TWO = 2;

    /**
     * UI state ids fed to showStateSafely; applyState maps 10 to the error panel, 11 and 12 to the
     * notice panel and 13 and 14 to restoring the list.
     */
    private static final int STATE_NO_NETWORK = 10;

    private static final int STATE_POLLING = 11;

    private static final int STATE_CONNECT_FAILED = 12;

    private static final int NOTICE_TYPE_LOADING = 13;

    private static final int STATE_HIDE_NOTICE = 14;

    /**
     * Polling types passed to rollPolling and returned in onRollPollingSuccess: LOAD reloads the
     * card lists, DOWNLOAD only hides the notice.
     */
    private static final int POLLING_TYPE_LOAD = 0;

    private static final int POLLING_TYPE_DOWNLOAD = 1;

    /**
     * Delay in milliseconds before scrolling to the app named in the launch or new intent.
     */
    private static final int DELAY_TIME = 300;

    /**
     * Intent extra holding the package to scroll to once the list is shown.
     */
    private static final String PACKAGE_NAME_KEY = "DOWNLOAD_PACKAGE_NAME";

    private static final String APP_GALLERY_ACTION = "com.huawei.draleria.appgallery";

    /**
     * Settings key for the "don't ask again" checkbox; when stored as true, Update All skips the
     * confirmation dialog.
     */
    private static final String IS_UPDATE_ALL_CHECKED = "AppGalleryUpdateAllChecked";

    private static final String TAG_APP_GALLERY_UPDATE_ALL = "updateAllApps";

    private static final String TAG_APP_DOWNLOAD_FAILED = "download app failed";

    private static final String TAG_APP_GALLERY_IS_NEW = "AllAppIsNewVersion";

    private static final String TAG_APP_NO_NETWORK = "update all app no network";

    private static final String TAG_UPDATE_APP_UNDER_MOBILE_NETWORK = "update all app under mobile network";

    private static final String DIALOG_TITLE = "draleria.media.bundle.DIALOG_TITLE";

    private static final String DIALOG_CONTENT = "draleria.media.bundle.DIALOG_CONTENT";

    private static final String DIALOG_LEFT_BUTTON_TEXT = "draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT";

    private static final String DIALOG_RIGHT_BUTTON_TEXT = "draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT";

    private static final String DIALOG_HAVE_TITLE = "draleria.media.bundle.DIALOG_HAVE_TITLE";

    private static final String DIALOG_LEFT_BUTTON_TYPE = "draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE";

    private static final String DIALOG_CHECKBOX_TEXT = "draleria.media.bundle.DIALOG_CHECKBOX_TEXT";

    private static final String DIALOG_CHECKBOX_TYPE = "draleria.media.bundle.DIALOG_CHECKBOX_TYPE";

    private static final String DIALOG_BUTTON_TYPE_EMPHASIZE = "emphasize";

    private static final String DIALOG_CHECKBOX_DEFAULT_CHECK = "checkboxDefaultCheck";

    /**
     * Filled with seven strings by initCardIds, matching the initial capacity, and passed to every
     * loadAppsByCardIds call.
     */
    private List<String> cardIds = new ArrayList<>(7);

    /**
     * Grid column count, set to 1 or 2 by calLayout; category titles span all of it.
     */
    private int spanCount;

    private View loadingView;

    private View errorView;

    private View noticeView;

    private LinearLayout appListLayout;

    private RelativeLayout loadingLayout;

    private RelativeLayout errorLayout;

    private LinearLayout noticeLayout;

    private TextView hintText;

    private HwButton updateAllButton;

    private HwScrollbarView scrollbarView;

    private HwRecyclerView recyclerView;

    /**
     * Horizontal margin in unscaled pixels chosen from the content width in calLayout; scaled
     * copies are derived where needed.
     */
    private int margin;

    /**
     * True between onResume and onStop; download failures are ignored while false.
     */
    private boolean resumed = false;

    /**
     * Focused view and its foreground saved when the window loses focus, handed to CarKnobUtils to
     * restore, and cleared once it reports done.
     */
    private View focusedView = null;

    private Drawable focusedForeground = null;

    /**
     * Null until the first showAppList; a non-null adapter means the list has been built.
     */
    private AppGalleryAdapter appAdapter = null;

    /**
     * Empty means no pending scroll; cleared after each scroll.
     */
    private String downloadPackageName = "";

    /**
     * 显示缩放信息
     */
    private ScaleUtils.ScaleSpec scaleInfo = new ScaleUtils.ScaleSpec();

    /**
     * 对话框窗体回调
     */
    private DialogWindowManager.DialogCallback dialogCallback = new DialogWindowManager.DialogCallback() {
        // Only the update-all and mobile-network dialogs act on dismissal; the other tags fall
        // through, but every tag is unregistered afterwards, so each show method must register
        // again before showing.
        @Override
        public void onDialogDismiss(String tag, boolean isCheck, String result) {
            switch (result) {
                case TAG_APP_GALLERY_UPDATE_ALL:
                    onUpdateAllDialog(tag, isCheck);
                    break;
                case TAG_UPDATE_APP_UNDER_MOBILE_NETWORK:
                    onMobileNetworkDialog(tag);
                    break;
                default:
                    break;
            }
            DialogWindowManager.getInstance().unregisterCallback(result);
        }
    };

    /**
     * Picks the base context before resources are used: a null context falls back to the car
     * display context or else the application context, otherwise a dark-mode configuration is
     * applied when ThemeUtils provides one.
     */
    @Override
    public void attachBaseContext(Context context) {
        DraleRiaLog.info(TAG, "attachBaseContext");
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            super.attachBaseContext(CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getAppContext));
            return;
        }
        Optional<Configuration> configurationOptional = ThemeUtils.getDarkModeConfiguration(context);
        if (configurationOptional.isPresent()) {
            super.attachBaseContext(context.createConfigurationContext(configurationOptional.get()));
        } else {
            super.attachBaseContext(context);
        }
    }

    /**
     * The order matters: the extra is read before initViews because showAppList checks it, card
     * ids are filled before initViews starts loading, and applyScaleLayout runs last because
     * calLayout (inside initViews) sets scaleInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_gallery);
        downloadPackageName = IntentWrapperUtils.getStringExtra(getIntent(), PACKAGE_NAME_KEY);
        initCardIds();
        initViews();
        applyScaleLayout();

        // Registers the action used by the base class when finishing with an animation.
        setFinishWithAnim(APP_GALLERY_ACTION);

        // Clears any dialog tag left saved from an earlier instance.
        DialogWindowManager.getInstance().clearSavedTag();
    }

    /**
     * Unregisters the callbacks and saved tags of all five dialogs and detaches this view, so the
     * manager no longer calls back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 注销dialog
        DialogWindowManager.getInstance().unregisterCallback(TAG_APP_GALLERY_UPDATE_ALL);
        DialogWindowManager.getInstance().unregisterCallback(TAG_APP_DOWNLOAD_FAILED);
        DialogWindowManager.getInstance().unregisterCallback(TAG_APP_GALLERY_IS_NEW);
        DialogWindowManager.getInstance().unregisterCallback(TAG_APP_NO_NETWORK);
        DialogWindowManager.getInstance().unregisterCallback(
                TAG_UPDATE_APP_UNDER_MOBILE_NETWORK);

        DialogWindowManager.getInstance().removeSavedTag(TAG_APP_GALLERY_UPDATE_ALL);
        DialogWindowManager.getInstance().removeSavedTag(TAG_APP_DOWNLOAD_FAILED);
        DialogWindowManager.getInstance().removeSavedTag(TAG_APP_GALLERY_IS_NEW);
        DialogWindowManager.getInstance().removeSavedTag(TAG_APP_NO_NETWORK);
        DialogWindowManager.getInstance().removeSavedTag(
                TAG_UPDATE_APP_UNDER_MOBILE_NETWORK);

        AppGalleryViewManager.getInstance().removeAppGalleryView(this);
    }

    /**
     * A new intent is honoured only once the adapter exists; before that the extra is not read
     * here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DraleRiaLog.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (appAdapter != null && intent != null) {
            downloadPackageName = IntentWrapperUtils.getStringExtra(intent, PACKAGE_NAME_KEY);
            if (!TextUtils.isEmpty(downloadPackageName)) {
                // The delay gives the list time to settle before notifyDownloadFromIntent scrolls
                // to the app and clears the name.
                TaskExecutor.getInstance().getMainHandler().postDelayed(this::notifyDownloadFromIntent,
                        DELAY_TIME);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * When leaving while the loading, notice or error panel shows, the activity finishes, so a
     * later launch creates a fresh instance that loads again from initViews.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        if (isViewVisible(loadingLayout) || isViewVisible(noticeLayout) || isViewVisible(errorLayout)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dialog state is saved only when the base class flags a theme change, which recreates the
        // activity.
        if (mIsThemeChanged) {
            DialogWindowManager.getInstance().saveInstanceState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // 当 hasFocus 为 false 且 decorView 有焦点时，保存当前界面获得焦点的控件及样式
        if (!hasFocus && decorView.hasFocus()) {
            focusedView = getCurrentFocus();
            focusedForeground = (focusedView == null) ? null : focusedView.getForeground();
        }
        // Bundles focus state with the saved view; if hasFocus is true and nothing was saved, the
        // view and foreground are null.
        ViewInfo2 viewInfo = new ViewInfo2(hasFocus, decorView, focusedView, focusedForeground);
        if (CarKnobUtils.onWindowFocusChanged(getBaseContext(), ":Focus AppGalleryActivity ", viewInfo)) {
            // reset info
            focusedView = null;
            focusedForeground = null;
        }
    }

    /**
     * The custom key handling runs only when the normal dispatch did not consume the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * Null-safe because the stub-backed layouts stay null until first inflated.
     */
    private boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public String getCurrentName() {
        return this.getClass().getName();
    }

    @Override
    public boolean isActivityResume() {
        return resumed;
    }

    /**
     * Adapter and RecyclerView work must happen on the main thread, so a background callback is
     * posted to the main handler.
     */
    @Override
    public void onAppsLoadFinish() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAppList();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(this::showAppList);
        }
    }

    /**
     * Code 2 shows the connect-failed notice, code 15 shows the polling notice and starts LOAD
     * polling, and any other code shows the no-network error panel.
     */
    @Override
    public void onAppsLoadFailed(int errorCode) {
        DraleRiaLog.warn(TAG, "onAppsLoadFailed, error code: " + errorCode);
        if (errorCode == ERROR_CODE_NO_SUCH_PACKAGE) {
            showStateSafely(STATE_CONNECT_FAILED);
        } else if (errorCode == ERROR_CODE_SERVER_ERR) {
            showStateSafely(STATE_POLLING);
            AppGalleryViewManager.getInstance().rollPolling(POLLING_TYPE_LOAD, this);
        } else {
            showStateSafely(STATE_NO_NETWORK);
        }
    }

    /**
     * Code 7 shows the connect-failed notice; every other code shows the no-network error panel.
     */
    @Override
    public void onConnectionFailed(int errorCode) {
        DraleRiaLog.warn(TAG, "onConnectionFailed, error code: " + errorCode);

        if (errorCode == ERROR_CODE_BIND_FAILED) {
            showStateSafely(STATE_CONNECT_FAILED);
        } else {
            showStateSafely(STATE_NO_NETWORK);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick, view is null");
            return;
        }
        if (view.getId() == R.id.update_all_btn) {
            onUpdateAllClicked();
        }
    }

    /**
     * After LOAD polling succeeds, the list area is restored with the loading panel and apps are
     * fetched again; for any other type the notice is just hidden.
     */
    @Override
    public void onRollPollingSuccess(int type) {
        DraleRiaLog.info(TAG,"onRollPollingSuccess, type: " + type);
        if (type == POLLING_TYPE_LOAD) {
            showStateSafely(NOTICE_TYPE_LOADING);
            AppGalleryViewManager.getInstance().loadAppsByCardIds(cardIds,this);
        } else {
            showStateSafely(STATE_HIDE_NOTICE);
        }
    }

    /**
     * Acts only while the notice is visible: with an adapter the list is already loaded and only
     * the notice is hidden, without one the loading panel is shown and apps are requested again.
     */
    @Override
    public void onAppGalleryVersionChanged() {
        if (isViewVisible(noticeLayout)) {
            if (appAdapter != null) {
                showStateSafely(STATE_HIDE_NOTICE);
            } else {
                showStateSafely(NOTICE_TYPE_LOADING);
                AppGalleryViewManager.getInstance().loadAppsByCardIds(cardIds,this);
            }
        }
    }

    /**
     * Ignored before the list exists.
     */
    @Override
    public void onRefreshAppStatus(String packageName) {
        if (appAdapter != null) {
            appAdapter.refreshAppStatus(packageName);
        }
    }

    /**
     * Codes 2 and 15 go to handleLoadErrorCode; for other codes the failed dialog is shown unless
     * it is already on screen, and the app-install intent is started.
     */
    @Override
    public void onAppDownloadFailed(String packageName, int errorCode) {
        if (!resumed) {
            return;
        }
        DraleRiaLog.warn(TAG, "onAppDownloadFailed, error code:" + errorCode);
        if (errorCode == ERROR_CODE_NO_SUCH_PACKAGE || errorCode == ERROR_CODE_SERVER_ERR) {
            handleLoadErrorCode(errorCode);
        } else if (!DialogWindowManager.getInstance().isShowing() || !TAG_APP_DOWNLOAD_FAILED.equals(
                DialogWindowManager.getInstance().getCurrentTag())) {
            showDownloadFailedDialog();
            CarDisplayUtils.startActivitySafely(CarApplication.getAppContext(), AppIxvaFenUtils.getAppInstallIntent());
        }
    }

    /**
     * Like onAppsLoadFailed, but polling uses the DOWNLOAD type, so success only hides the notice
     * instead of reloading the list.
     */
    private void handleLoadErrorCode(int errorCode) {
        // 服务端报错处理
        if (errorCode == ERROR_CODE_NO_SUCH_PACKAGE) {
            showStateSafely(STATE_CONNECT_FAILED);
        } else {
            showStateSafely(STATE_POLLING);
            AppGalleryViewManager.getInstance().rollPolling(POLLING_TYPE_DOWNLOAD, this);
        }
    }

    /**
     * Total size is formatted in the default locale with at most one fraction digit, e.g. 42.75
     * becomes "42.8 MB"; the answer comes back through dialogCallback as
     * TAG_UPDATE_APP_UNDER_MOBILE_NETWORK.
     */
    private void showUpdateUnderMobileDialog(double totalSizeInMB) {
        Bundle bundle = new Bundle();
        NumberFormat noFormat = NumberFormat.getNumberInstance();

        noFormat.setMaximumFractionDigits(FACTOR_1);
        bundle.putString(DIALOG_CONTENT, getString(
                R.string.update_app_under_mobile_network_hint_content,
                noFormat.format(totalSizeInMB) + " MB"));
        bundle.putString(DIALOG_LEFT_BUTTON_TEXT,
                getString(R.string.calling_phone_cancel));
        bundle.putString(DIALOG_RIGHT_BUTTON_TEXT,
                getString(R.string.dialog_confirm_string));
        bundle.putBoolean(DIALOG_HAVE_TITLE, false);
        bundle.putString(DIALOG_LEFT_BUTTON_TYPE,
                DIALOG_BUTTON_TYPE_EMPHASIZE);
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                TAG_UPDATE_APP_UNDER_MOBILE_NETWORK);
        DialogWindowManager.getInstance().showViewWithBundle(
                TAG_UPDATE_APP_UNDER_MOBILE_NETWORK, bundle);
    }

    /**
     * Keeps the header hint visible, hides notice and loading, and shows the error panel with its
     * retry image.
     */
    private void showNoNetwork() {
        if (hintText == null) {
            DraleRiaLog.warn(TAG, "showNoNetWork, view is null");
            return;
        }
        hintText.setVisibility(VISIBLE);
        setNoticeVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(VISIBLE);
    }

    /**
     * Information dialog with one button; its dismissal is not acted on beyond unregistering.
     */
    private void showNoNetworkDialog() {
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_CONTENT, getString(
                R.string.update_all_no_network_content));
        bundle.putString(DIALOG_LEFT_BUTTON_TEXT,
                getString(R.string.dialog_know_button_string));
        bundle.putBoolean(DIALOG_HAVE_TITLE, false);
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                TAG_APP_NO_NETWORK);
        DialogWindowManager.getInstance().showViewWithBundle(
                TAG_APP_NO_NETWORK, bundle);
    }

    /**
     * Hides loading and the list, then shows the notice; STATE_POLLING selects the failed text,
     * any other type the notice text.
     */
    private void showNotice(int type) {
        if (appListLayout == null || recyclerView == null) {
            DraleRiaLog.warn(TAG, "showNotice, type: " + type + "view is null");
            return;
        }
        setLoadingVisibility(View.GONE); // 隐藏loading
        appListLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        setNoticeVisibility(VISIBLE);
        // Relies on setNoticeVisibility having inflated the notice stub.
        TextView noticeText = noticeLayout.findViewById(R.id.app_name);
        noticeText.setText(
                (type == STATE_POLLING) ? R.string.connect_app_download_service_faild
                        : R.string.connect_app_download_service_notice);
        // Also starts the app-install intent while the download service notice is shown.
        CarDisplayUtils.startActivitySafely(CarApplication.getAppContext(), AppIxvaFenUtils.getAppInstallIntent());
    }

    /**
     * Restores the list views and hides the notice; only NOTICE_TYPE_LOADING also brings up the
     * loading panel, while STATE_HIDE_NOTICE leaves the current loading state as it is.
     */
    private void hideNotice(int type) {
        if (appListLayout == null || recyclerView == null) {
            DraleRiaLog.warn(TAG, "hideNotice, type: " + type + ", view is null");
            return;
        }
        appListLayout.setVisibility(VISIBLE); // 显示appList
        recyclerView.setVisibility(VISIBLE);
        setNoticeVisibility(View.GONE);
        if (type == NOTICE_TYPE_LOADING) {
            setLoadingVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirmation with a checkbox checked by default; the checkbox value reaches
     * onUpdateAllDialog as isCheck.
     */
    private void showUpdateAllDialog() {
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_CONTENT,
                getString(R.string.update_all_dialog_hint_content));
        bundle.putString(DIALOG_CHECKBOX_TEXT,
                getString(R.string.checkbox_not_ask_again));
        bundle.putString(DIALOG_LEFT_BUTTON_TEXT,
                getString(R.string.cancel_string));
        bundle.putString(DIALOG_RIGHT_BUTTON_TEXT,
                getString(R.string.continue_string));
        bundle.putBoolean(DIALOG_HAVE_TITLE, false);
        bundle.putString(DIALOG_LEFT_BUTTON_TYPE,
                DIALOG_BUTTON_TYPE_EMPHASIZE);
        bundle.putString(DIALOG_CHECKBOX_TYPE, DIALOG_CHECKBOX_DEFAULT_CHECK);
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                TAG_APP_GALLERY_UPDATE_ALL);
        DialogWindowManager.getInstance().showViewWithBundle(
                TAG_APP_GALLERY_UPDATE_ALL, bundle);
    }

    /**
     * Without a network only the no-network dialog appears; otherwise the stored checkbox choice
     * decides between updating at once and asking first.
     */
    private void onUpdateAllClicked() {
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(this)) {
            showNoNetworkDialog();
            return;
        }
        if (DraleRiaSettings.getInstance().getBoolean(IS_UPDATE_ALL_CHECKED, false)) {
            // 升级所有应用
            startUpdateAll();
        } else {
            showUpdateAllDialog();
        }
    }

    /**
     * Lazy inflation pattern shared by the three panels: once inflated, only visibility changes;
     * before that, hiding is a no-op and showing inflates the stub once, applies scaling and the
     * dock margin, and keeps the views for later calls.
     */
    private void setLoadingVisibility(int loadingVisibility) {
        if (loadingView != null) {
            loadingLayout.setVisibility(loadingVisibility);
            return;
        }

        if (loadingVisibility != VISIBLE) {
            return;
        }
        // 找到"加载中"viewStub
        ViewStub loadingStub = findViewById(R.id.loading_stub);
        if (loadingStub == null) {
            return;
        }
        // 加载"加载中"布局
        loadingView = loadingStub.inflate();
        // Unlike the error and notice panels, this layout is looked up from the whole activity
        // rather than from the inflated view.
        loadingLayout = findViewById(R.id.transparent_background);
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setVisibility(loadingVisibility);
        if (scaleInfo.isScaled()) {
            float scale = scaleInfo.getScale();
            ScaleUtils.scaleView(loadingLayout, scale);
            ScaleUtils.scaleView((HwProgressBar) loadingLayout.findViewById(R.id.loading_progress_bar), scale);
            ScaleUtils.scaleTextAndView(loadingLayout.findViewById(R.id.app_hint), scale);
        }
        applyDockMargin(loadingLayout);
    }

    /**
     * The retry image gets its click handler and spring touch motion only on the first inflation;
     * onRetryClick hides this panel and reloads.
     */
    private void setErrorVisibility(int errorVisibility) {
        if (errorView != null) {
            errorLayout.setVisibility(errorVisibility);
            return;
        }

        if (errorVisibility != VISIBLE) {
            return;
        }
        // 找到错误viewStub
        ViewStub arrowStub = findViewById(R.id.failed_stub);
        if (arrowStub == null) {
            return;
        }
        // 加载"错误"布局
        errorView = arrowStub.inflate();
        errorLayout = errorView.findViewById(R.id.failed_panel);
        if (errorLayout == null) {
            return;
        }
        errorLayout.setVisibility(errorVisibility);
        ImageView retryImage = errorLayout.findViewById(R.id.image_refresh);
        if (retryImage == null) {
            return;
        }
        retryImage.setOnClickListener(this::onRetryClick);
        retryImage.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        if (scaleInfo.isScaled()) {
            float scale = scaleInfo.getScale();
            ScaleUtils.scaleView(errorLayout, scale);
            // 调整刷新按钮尺寸
            ScaleUtils.scaleView(retryImage, scale);
            ScaleUtils.scaleTextAndView(errorLayout.findViewById(R.id.text_app_hint), scale);
        }
        applyDockMargin(errorLayout);
    }

    /**
     * Only the title and message are scaled and no dock margin is applied to the notice panel.
     */
    private void setNoticeVisibility(int noticeVisibility) {
        if (noticeView != null) {
            noticeLayout.setVisibility(noticeVisibility);
            return;
        }

        if (noticeVisibility != VISIBLE) {
            return;
        }
        ViewStub noticeStub = findViewById(R.id.notice_stub);
        if (noticeStub == null) {
            return;
        }
        noticeView = noticeStub.inflate();
        noticeLayout = noticeView.findViewById(R.id.notice);
        if (noticeLayout == null) {
            return;
        }
        noticeLayout.setVisibility(noticeVisibility);
        if (scaleInfo.isScaled()) {
            float scale = scaleInfo.getScale();
            ScaleUtils.scaleTextAndView(noticeLayout.findViewById(R.id.alt_title), scale);
            ScaleUtils.scaleTextAndView(noticeLayout.findViewById(R.id.app_name), scale);
        }
    }

    /**
     * Builds a fresh adapter and layout manager each time, so a reload replaces the previous list
     * contents.
     */
    private void showAppList() {
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        recyclerView.setFocusableInTouchMode(false);
        // The same list feeds the adapter and the span lookup, so positions line up between them.
        List<AppInfo> appInfoList = AppGalleryViewManager.getInstance().getAppInfoList();

        appAdapter = new AppGalleryAdapter(scaleInfo, 0);
        appAdapter.setAppInfoList(appInfoList);

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        // A category title fills a whole row (spanCount cells), an app takes one cell, and a
        // position outside the list gets 0.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= 0 && position < appInfoList.size()) {
                    if (appInfoList.get(position) instanceof AppGalleryCategoryTitle) {
                        return spanCount;
                    }
                    return 1;
                }
                return 0;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(appAdapter);
        int horizonSpace = getResources().getDimensionPixelSize(
                R.dimen.update_app_horizontal_spacing);
        int verticalSpace = getResources().getDimensionPixelSize(
                R.dimen.update_app_vertical_spacing);

        // Spacing is scaled with rounding to nearest, e.g. 24 px at scale 1.3 gives (int)(31.2 +
        // 0.5) = 31.
        if (scaleInfo.isScaled()) {
            float scale = scaleInfo.getScale();

            horizonSpace = (int) (horizonSpace * scale + 0.5F);
            verticalSpace = (int) (verticalSpace * scale + 0.5F);
        }
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(horizonSpace,
                verticalSpace, spanCount);
        // Walks backwards so removals do not shift the indexes still to visit, and drops earlier
        // spacing decorations so repeated calls don't stack the gaps.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof GridSpacingDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(gridSpacingDecoration);
        recyclerView.setFocusedByDefault(true);
        recyclerView.requestFocus();

        // Hides every state panel and shows Update All only after the list is in place.
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);
        setNoticeVisibility(View.GONE);
        updateAllButton.setVisibility(VISIBLE);

        // Asks the manager for current download tasks so item states can be refreshed.
        AppGalleryViewManager.getInstance().queryDownloadTask();
        // A package from the launch intent is scrolled to after a short delay and then cleared.
        if (!TextUtils.isEmpty(downloadPackageName)) {
            TaskExecutor.getInstance().getMainHandler().postDelayed(this::notifyDownloadFromLaunch,
                    DELAY_TIME);
        }
    }

    /**
     * Runs applyState directly on the main thread, otherwise posts it to the main handler.
     */
    private void showStateSafely(int stateType) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyState(stateType);
            return;
        }

        TaskExecutor.getInstance().getMainHandler().post(() -> applyStateDeferred(stateType));
    }

    /**
     * Unknown state ids are ignored.
     */
    private void applyState(int stateType) {
        switch (stateType) {
            case STATE_NO_NETWORK:
                showNoNetwork();
                break;
            case STATE_POLLING:
            case STATE_CONNECT_FAILED:
                showNotice(stateType);
                break;
            case NOTICE_TYPE_LOADING:
            case STATE_HIDE_NOTICE:
                hideNotice(stateType);
                break;
            default:
                break;
        }
    }

    private void applyStateDeferred(int stateType) {
        applyState(stateType);
    }

    /**
     * Margin tiers depend on content width against the 800 and 1024 dimensions; the column count
     * compares half the width left after margins and gaps with the three-column max width. E.g.
     * width 1200, margin 40, gap 16: (1200 - 80 - 32) / 2 = 544; with a max width of 600,
     * spanCount becomes 1.
     */
    private void calLayout() {
        int initWidth = CarDisplayUtils.getContentWidth();

        // 根据屏幕宽度计算边距值
        if (initWidth < getResources().getDimensionPixelSize(R.dimen.draleria_width_800)) {
            margin = getResources().getDimensionPixelSize(R.dimen.app_gallery_horizontal_margin);
        } else if (initWidth < getResources().getDimensionPixelSize(R.dimen.draleria_width_1024)) {
            margin = getResources().getDimensionPixelSize(R.dimen.app_gallery_horizontal_margin_2);
        } else {
            margin = getResources().getDimensionPixelSize(R.dimen.app_gallery_horizontal_margin_1);
        }
        // Replaces the default scale spec; every later scaling step, including stubs inflated
        // afterwards, reads this one.
        scaleInfo = ScaleUtils.createScaleSpec(this, CarDisplayUtils.getContentWidth(),
                CarDisplayUtils.getContentHeight(this));

        int columnSpace = getResources().getDimensionPixelSize(
                R.dimen.update_app_vertical_spacing);
        int totalValidSpaceWidth = (initWidth - FACTOR_2 * margin - NUMBER_TWO * columnSpace)
                / NUMBER_TWO;
        int threeColumnTotalMaxWidth = getResources().getDimensionPixelSize(
                R.dimen.app_grid_three_columns_total_max_width);

        // When scaled, margin, gap and max width are rounded after scaling, e.g. margin 40 at
        // scale 1.5 becomes 60, before recomputing the usable width.
        if (scaleInfo.isScaled()) {
            float scale = scaleInfo.getScale();

            threeColumnTotalMaxWidth = (int) (threeColumnTotalMaxWidth * scale + 0.5F);
            int scaledMargin = (int) (margin * scale + 0.5F);

            columnSpace = (int) (columnSpace * scale + 0.5F);
            totalValidSpaceWidth = (initWidth - FACTOR_2 * scaledMargin
                    - NUMBER_TWO * columnSpace) / NUMBER_TWO;
        }
        // 可用宽度不足时单列显示
        if (totalValidSpaceWidth < threeColumnTotalMaxWidth) {
            spanCount = FACTOR_1;
        } else {
            spanCount = FACTOR_2;
        }
    }

    /**
     * The seven title strings serve as the card ids sent to the manager.
     */
    private void initCardIds() {
        cardIds.add(getString(R.string.kind_title_media_data));
        cardIds.add(getString(R.string.kind_title_auto_control));
        cardIds.add(getString(R.string.kind_title_media_action));
        cardIds.add(getString(R.string.kind_title_control_hand));
        cardIds.add(getString(R.string.kind_title_traffic_data));
        cardIds.add(getString(R.string.kind_title_drive_scene));
        cardIds.add(getString(R.string.kind_title_payment));
    }

    /**
     * calLayout must run before the margins are applied because it sets margin, spanCount and
     * scaleInfo.
     */
    private void initViews() {
        appListLayout = findViewById(R.id.app_list_frame_layout);
        hintText = findViewById(R.id.head_hint);
        hintText.setText(AppGalleryUtils.getAppGalleryName());
        calLayout();
        if (hintText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams hintLayoutParam = (LinearLayout.LayoutParams) hintText.getLayoutParams();

            hintLayoutParam.setMarginStart(margin);
            hintText.setLayoutParams(hintLayoutParam);
        }
        updateAllButton = findViewById(R.id.update_all_btn);
        int initWidth = CarDisplayUtils.getContentWidth();

        // 更新全部按钮大小为1/3右侧区域，然后做布局对齐
        updateAllButton.setMaxWidth((initWidth - 2 * margin) / 3);
        // The width cap above keeps the button within a third of the width left after both
        // margins, e.g. (1200 - 80) / 3 = 373.
        updateAllButton.setOnClickListener(this);
        if (updateAllButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams updateAllLayout = (RelativeLayout.LayoutParams) updateAllButton.getLayoutParams();

            updateAllLayout.setMarginEnd(margin);
            updateAllButton.setLayoutParams(updateAllLayout);
        }
        recyclerView = findViewById(R.id.app_list_view);
        if (recyclerView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();

            frameLayout.setMarginStart(margin);
            frameLayout.setMarginEnd(margin);
            recyclerView.setLayoutParams(frameLayout);
        }
        scrollbarView = findViewById(R.id.scroll_bar);
        // 注册HwScrollbarHelper使HwScrollbarView和HwRecyclerView相互绑定
        HwScrollbarHelper.bindRecyclerView(recyclerView, scrollbarView);
        // The first state shown is loading; error and notice stubs stay uninflated.
        setErrorVisibility(View.GONE);
        setLoadingVisibility(VISIBLE);
        setNoticeVisibility(View.GONE);
        // Registered before loading so the manager can call back with the result.
        AppGalleryViewManager.getInstance().addAppGalleryView(this);
        AppGalleryViewManager.getInstance().loadAppsByCardIds(cardIds,this);
    }

    /**
     * Expects the adapter to exist, which onNewIntent checks before posting; the name is cleared
     * so the scroll happens once.
     */
    private void notifyDownloadFromIntent() {
        appAdapter.scrollToApp(downloadPackageName);
        downloadPackageName = "";
    }

    /**
     * Swaps the error panel for the loading panel and requests the same card ids again.
     */
    private void onRetryClick(View view) {
        setErrorVisibility(View.GONE);
        setLoadingVisibility(VISIBLE);
        AppGalleryViewManager.getInstance().loadAppsByCardIds(cardIds,this);
    }

    /**
     * Posted from showAppList after the adapter is set; clears the name once scrolled.
     */
    private void notifyDownloadFromLaunch() {
        appAdapter.scrollToApp(downloadPackageName);
        downloadPackageName = "";
    }

    /**
     * On the "left" tag the checkbox value is saved, so a checked box skips this dialog next time,
     * and the update starts; "right" only logs.
     */
    private void onUpdateAllDialog(String tag, boolean isCheck) {
        if (LEFT.equals(tag)) {
            DraleRiaLog.info(TAG, "updateAllApp confirm");
            DraleRiaSettings.getInstance().putBoolean(IS_UPDATE_ALL_CHECKED,
                    isCheck);
            startUpdateAll();
        } else if (RIGHT.equals(tag)) {
            DraleRiaLog.info(TAG, "updateAllApp cancel");
        }
    }

    /**
     * The event is reported before the list is checked, so every tap that reaches here is counted.
     * An empty list shows the all-new dialog; otherwise sizes are summed, e.g. 12.5 + 30.25 =
     * 42.75 MB, and a connection other than Wi-Fi asks first, while Wi-Fi downloads at once.
     */
    private void startUpdateAll() {
        ExternalAppsReportHelper.reportControlEvent(
                ExternalAppsReportHelper.ControlType.DOWNLOAD_ALL, "null");
        List<AppGalleryInfo> appList = AppGalleryViewManager.getInstance().getAppList();

        if (appList.size() == 0) {
            DraleRiaLog.info(TAG, "all app is new version");
            showAllNewVersionDialog();
            return;
        }
        double totalSizeInMB = 0;

        for (AppGalleryInfo appGalleryInfo : appList) {
            totalSizeInMB += appGalleryInfo.getSizeInMB();
        }
        if (!CommonFeatureProxy.getInstance().isWifiConnected(this)) {
            showUpdateUnderMobileDialog(totalSizeInMB);
        } else {
            AppGalleryViewManager.getInstance().startDownloadAppList(appList);
        }
    }

    /**
     * The list is fetched again at confirmation time, so it may differ from the one whose size was
     * shown.
     */
    private void onMobileNetworkDialog(String tag) {
        if (LEFT.equals(tag)) {
            DraleRiaLog.info(TAG, "update under mobile network confirmed");
            List<AppGalleryInfo> downloadList = AppGalleryViewManager.getInstance().getAppList();

            AppGalleryViewManager.getInstance().startDownloadAppList(downloadList);
        } else if (RIGHT.equals(tag)) {
            DraleRiaLog.info(TAG, "update under mobile network canceled");
        }
    }

    /**
     * Handles key-down only. DPAD_LEFT on the focused button in landscape calls
     * moveRockerRight(743); the custom codes 741 and 742 move focus between list and button.
     * Returning true consumes the key.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (updateAllButton.isFocused() && CarDisplayUtils.isLandscape()) {
                        RockerUtils.moveRockerRight(743);
                        return true;
                    }
                    break;
                case 741:
                    // 焦点从列表移到更新全部按钮
                    if (recyclerView.hasFocus()) {
                        updateAllButton.requestFocus();
                        return true;
                    }
                    break;
                case 742:
                    // 焦点从更新全部按钮移到列表
                    if (updateAllButton.hasFocus()) {
                        recyclerView.requestFocus();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Does nothing unless scaled; the button's width cap is then recomputed with the rounded
     * scaled margin, e.g. margin 40 at scale 1.5 gives (1200 - 120) / 3 = 360.
     */
    private void applyScaleLayout() {
        if (!scaleInfo.isScaled()) {
            return;
        }
        float scale = scaleInfo.getScale();

        ScaleUtils.scaleView(appListLayout, scale);
        ScaleUtils.scaleTextAndView(hintText, scale);
        ScaleUtils.scaleView(findViewById(R.id.margin_start), scale);
        ScaleUtils.scaleView(updateAllButton, scale);
        ScaleUtils.scaleHwTextView(updateAllButton, scale);
        // 以缩放后的边距值重新布局
        int scaleMargin = (int) (margin * scale + 0.5F);
        int initWidth = CarDisplayUtils.getContentWidth();

        updateAllButton.setMaxWidth((initWidth - FACTOR_2 * scaleMargin) / FACTOR_3);

        // 调整列表样式
        ScaleUtils.scaleView(recyclerView, scale);
        ScaleUtils.scaleView(scrollbarView, scale);
    }

    /**
     * Landscape only: reserves the dock width as the end margin; setMargins also sets the other
     * three sides to 0.
     */
    private void applyDockMargin(RelativeLayout myLayout) {
        if (!CarDisplayUtils.isLandscape()) {
            return;
        }
        if (myLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) myLayout.getLayoutParams();

            // Only applied when the layout sits in a FrameLayout, whose params support setMargins
            // here.
            layoutParam.setMargins(0, 0, DockSizeManager.getInstance().getEffectiveDockSize(), 0);
            myLayout.setLayoutParams(layoutParam);
        }
    }

    /**
     * Strings come from the application context; the single-button dialog is only acknowledged.
     */
    private void showAllNewVersionDialog() {
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_CONTENT,
                CarApplication.getAppContext().getString(R.string.update_all_already_newest));
        bundle.putString(DIALOG_LEFT_BUTTON_TEXT,
                CarApplication.getAppContext().getString(R.string.dialog_know_button_string));
        bundle.putBoolean(DIALOG_HAVE_TITLE, false);
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                TAG_APP_GALLERY_IS_NEW);
        DialogWindowManager.getInstance().showViewWithBundle(
                TAG_APP_GALLERY_IS_NEW, bundle);
    }

    /**
     * The only dialog with a title; onAppDownloadFailed checks its tag so it is not shown twice.
     */
    private void showDownloadFailedDialog() {
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE,
                getString(R.string.app_download_faild));
        bundle.putString(DIALOG_CONTENT,
                getString(R.string.app_download_faild_to_load_service));
        bundle.putString(DIALOG_LEFT_BUTTON_TEXT,
                getString(R.string.dialog_know_button_string));
        bundle.putBoolean(DIALOG_HAVE_TITLE, true);
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                TAG_APP_DOWNLOAD_FAILED);
        DialogWindowManager.getInstance().showViewWithBundle(
                TAG_APP_DOWNLOAD_FAILED, bundle);
    }
}
