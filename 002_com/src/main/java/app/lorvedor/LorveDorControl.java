/*
 * Keeps a plugin download row and an on/off switch in step with the DeviceAiProxy singleton.
 * refresh pulls the current plugin state and picks one of three displays: update needed,
 * installed, or not installed. As a state and plugin listener, added through registerListeners, it
 * receives download, install and uninstall callbacks, runs each through the activity's
 * runOnUiThread, and updates the row's visibility and progress button. isMainPage decides which
 * views are looked up; the main page has no progress button, so there the callbacks change only
 * visibility. After release drops the references, refresh and the callbacks return early.
 */
package app.lorvedor;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.DeviceAiPluginListener;
import com.huawei.draleria.base.listener.DeviceAiStateListener;

import app.notice.CarSettingNoticeManager;

import huawei.android.widget.ProgressButton;

import app.util3.DraleRiaLog;

import java.util.Locale;

import proxy.DeviceAiProxy;

public class LorveDorControl implements DeviceAiStateListener, DeviceAiPluginListener {
    private Activity mActivity;

    private View mDownloadItem;

    private boolean mIsMainPage;

    private ProgressButton mProgressButton;

    private Switch mTotalSwitch;

    private TextView mTxtActionProgress;

    private ImageButton mUninstallImageBtn;

    /**
     * Looks up views in the given row by page. The main page takes its status text and a delete
     * button found by tag inside download_item_image. The cabin page takes its own status text,
     * delete image and ProgressButton.
     */
    public LorveDorControl(Activity activity, View view, Switch switchR, boolean isMainPage) {
        this.mDownloadItem = view;
        this.mTotalSwitch = switchR;
        this.mActivity = activity;
        this.mIsMainPage = isMainPage;
        if (isMainPage) {
            this.mTxtActionProgress = (TextView)this.mDownloadItem.findViewById(R.id.txt_free_wake_up_progress_on_car);
            this.mUninstallImageBtn = (ImageButton)this.mDownloadItem.findViewById(R.id.download_item_image).findViewWithTag("CarLorveDorDeleteButtonTag");
            this.mProgressButton = null;
        } else {
            this.mTxtActionProgress = (TextView)this.mDownloadItem.findViewById(R.id.txt_free_wake_up_progress_on_cabin);
            this.mUninstallImageBtn = (ImageButton)this.mDownloadItem.findViewById(R.id.draleria_downloaded_image_id_wakeup_cabin);
            this.mProgressButton = (ProgressButton)this.mDownloadItem.findViewById(R.id.btn_free_wake_up_on_cabin);
        }
    }

    /**
     * Each ...Ui method may run after a post, so release can have cleared mDownloadItem in the
     * meantime; the null check then turns the call into a logged no-op. On error the button
     * becomes a clickable retry at 0 progress.
     */
    private void onDownloadErrorUi() {
        if (this.mDownloadItem == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadError mDownloadItem is null");
            return;
        }
        if (this.mDownloadItem.getVisibility() != View.VISIBLE)
            this.mDownloadItem.setVisibility(View.VISIBLE);
        updateProgressButton(this.mActivity.getResources().getString(R.string.car_free_wake_up_download_retry), 0, true);
    }

    /**
     * The button stays unclickable while downloading, with the percent as its label.
     */
    private void onDownloadProgressUi(int percent) {
        if (this.mDownloadItem == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadProgress mDownloadItem is null");
            return;
        }
        if (this.mDownloadItem.getVisibility() != View.VISIBLE)
            this.mDownloadItem.setVisibility(View.VISIBLE);
        updateProgressButton(formatPercent(percent), percent, false);
    }

    private void onDownloadStartUi() {
        if (this.mDownloadItem == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadStart mDownloadItem is null");
            return;
        }
        if (this.mDownloadItem.getVisibility() != View.VISIBLE)
            this.mDownloadItem.setVisibility(View.VISIBLE);
        updateProgressButton(formatPercent(0), 0, false);
    }

    /**
     * On success the bar fills to 100 and stays unclickable.
     */
    private void onDownloadSuccessUi() {
        if (this.mDownloadItem == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadSuccess mDownloadItem is null");
            return;
        }
        if (this.mDownloadItem.getVisibility() != View.VISIBLE)
            this.mDownloadItem.setVisibility(View.VISIBLE);
        updateProgressButton(this.mActivity.getResources().getString(R.string.car_free_wake_up_download_success), 100, false);
    }

    /**
     * Only makes sure the row is shown. The installed text and delete button are set only by
     * showInstalledState, which refresh calls.
     */
    private void onInstallSuccessUi() {
        if (this.mDownloadItem == null) {
            DraleRiaLog.warn("LorveDorControl ", "onInstallSuccess mDownloadItem is null");
            return;
        }
        if (this.mDownloadItem.getVisibility() != View.VISIBLE)
            this.mDownloadItem.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an uninstalling label on a full, unclickable bar.
     */
    private void onUnInstallStartUi() {
        if (this.mDownloadItem == null) {
            DraleRiaLog.warn("LorveDorControl ", "onUnInstallStart mDownloadItem is null");
            return;
        }
        if (this.mDownloadItem.getVisibility() != View.VISIBLE)
            this.mDownloadItem.setVisibility(View.VISIBLE);
        updateProgressButton(this.mActivity.getResources().getString(R.string.car_free_wake_up_uninstalling), 100, false);
    }

    /**
     * Hides the whole row once uninstall completes.
     */
    private void onUnInstallSuccessUi() {
        if (this.mDownloadItem == null) {
            DraleRiaLog.warn("LorveDorControl ", "onUnInstallSuccess mDownloadItem is null");
            return;
        }
        if (this.mDownloadItem.getVisibility() != View.GONE)
            this.mDownloadItem.setVisibility(View.GONE);
    }

    /**
     * Fills the status text with the installed template and the wake-count string, hides the
     * progress button where one exists, and shows the delete button and the row. It runs only from
     * refresh, after that method's null checks.
     */
    private void showInstalledState() {
        this.mTxtActionProgress.setText(String.format(Locale.ROOT, this.mActivity.getString(R.string.car_free_wake_up_status_installed), new Object[] { this.mActivity.getString(R.string.car_free_wake_up_wake_count) }));
        DraleRiaLog.debug("LorveDorControl ", "has install plugin");
        if (this.mProgressButton != null)
            this.mProgressButton.setVisibility(View.GONE);
        this.mUninstallImageBtn.setVisibility(View.VISIBLE);
        this.mDownloadItem.setVisibility(View.VISIBLE);
    }

    /**
     * Without on-car agreement, the row is hidden. With agreement, an install already started
     * shows the proxy's current progress; otherwise the button offers a clickable retry on a full
     * bar.
     */
    private void showNotInstalledState() {
        if (DeviceAiProxy.getInstance().isAgreeLorveDorOnCar()) {
            if (DeviceAiProxy.getInstance().isStartInstallPlugin()) {
                DraleRiaLog.debug("LorveDorControl ", "has installing plugin");
                int progress = DeviceAiProxy.getInstance().getPluginDownloadProgress();
                updateProgressButton(formatPercent(progress), progress, false);
            } else {
                DraleRiaLog.debug("LorveDorControl ", "has install plugin error need retry");
                updateProgressButton(this.mActivity.getResources().getString(R.string.car_free_wake_up_download_retry), 100, true);
            }
            this.mDownloadItem.setVisibility(View.VISIBLE);
        } else {
            DraleRiaLog.debug("LorveDorControl ", "has not install plugin and disagree");
            this.mDownloadItem.setVisibility(View.GONE);
        }
    }

    /**
     * Every button change goes through here, so on the main page, where mProgressButton is null,
     * these changes do nothing.
     */
    private void updateProgressButton(String text, int progress, boolean clickable) {
        if (this.mProgressButton != null) {
            this.mProgressButton.setText(text);
            this.mProgressButton.setProgress(progress);
            this.mProgressButton.setClickable(clickable);
        }
    }

    /**
     * Clears every view and activity reference. It does not remove this object from the proxy;
     * unregisterListeners does that.
     */
    public void release() {
        if (this.mProgressButton != null)
            this.mProgressButton = null;
        if (this.mDownloadItem != null)
            this.mDownloadItem = null;
        if (this.mTotalSwitch != null)
            this.mTotalSwitch = null;
        if (this.mActivity != null)
            this.mActivity = null;
        if (this.mTxtActionProgress != null)
            this.mTxtActionProgress = null;
        if (this.mUninstallImageBtn != null)
            this.mUninstallImageBtn = null;
    }

    /**
     * Returns early after release or when a view lookup gave null. The update check comes before
     * the installed check, so an installed plugin that needs an update shows the update text and a
     * clickable full button instead of the installed state.
     */
    public void refresh() {
        if (this.mActivity == null || this.mDownloadItem == null || this.mTxtActionProgress == null || this.mUninstallImageBtn == null)
            return;
        if (DeviceAiProxy.getInstance().isNeedNoticeUpdatePlugin()) {
            this.mTxtActionProgress.setText(this.mActivity.getResources().getString(this.mIsMainPage ? R.string.free_wake_up_need_update : R.string.free_wake_up_need_update_cabin));
            updateProgressButton(this.mActivity.getResources().getString(R.string.car_free_wake_up_update), 100, true);
        } else if (DeviceAiProxy.getInstance().isPluginInstalled()) {
            showInstalledState();
        } else {
            DraleRiaLog.debug("LorveDorControl ", "has not install plugin");
            showNotInstalledState();
        }
    }

    /**
     * Mirrors the proxy's confirm state onto the switch. Switch.setChecked also fires any change
     * listener set on that switch.
     */
    @Override
    public void onCheckedConfirm(boolean isChecked) {
        if (this.mTotalSwitch == null) {
            DraleRiaLog.warn("LorveDorControl ", "onCheckedConfirm mTotalSwitch is null");
            return;
        }
        this.mTotalSwitch.setChecked(isChecked);
    }

    @Override
    public void onDeviceAiOff() {
        if (this.mTotalSwitch == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDeviceAiOff mTotalSwitch is null");
            return;
        }
        this.mTotalSwitch.setChecked(false);
    }

    @Override
    public void onDeviceAiOn() {
        if (this.mTotalSwitch == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDeviceAiOn mTotalSwitch is null");
            return;
        }
        this.mTotalSwitch.setChecked(true);
    }

    /**
     * Copies mActivity to a local so that the null check and the post use the same reference even
     * if release runs in between. runOnUiThread runs the work at once when already on the UI
     * thread and posts it otherwise. The callbacks below follow the same pattern.
     */
    @Override
    public void onDownloadError() {
        Activity activity = this.mActivity;
        if (activity == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadError mActivity is null");
            return;
        }
        DraleRiaLog.debug("LorveDorControl ", "onDownloadError");
        activity.runOnUiThread(() -> onDownloadErrorUi());
    }

    @Override
    public void onDownloadProgress(int percent) {
        Activity activity = this.mActivity;
        if (activity == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadProgress mActivity is null");
            return;
        }
        DraleRiaLog.debug("LorveDorControl ", "onDownloadProgress percent\uff1a" + percent);
        activity.runOnUiThread(() -> onDownloadProgressUi(percent));
    }

    @Override
    public void onDownloadStart() {
        Activity activity = this.mActivity;
        if (activity == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadStart mActivity is null");
            return;
        }
        DraleRiaLog.debug("LorveDorControl ", "onDownloadStart");
        activity.runOnUiThread(() -> onDownloadStartUi());
    }

    @Override
    public void onDownloadSuccess() {
        Activity activity = this.mActivity;
        if (activity == null) {
            DraleRiaLog.warn("LorveDorControl ", "onDownloadSuccess mActivity is null");
            return;
        }
        DraleRiaLog.debug("LorveDorControl ", "onDownloadSuccess");
        activity.runOnUiThread(() -> onDownloadSuccessUi());
    }

    @Override
    public void onInstallSuccess() {
        Activity activity = this.mActivity;
        if (activity == null) {
            DraleRiaLog.warn("LorveDorControl ", "onInstallSuccess mActivity is null");
            return;
        }
        DraleRiaLog.debug("LorveDorControl ", "onInstallSuccess");
        activity.runOnUiThread(() -> onInstallSuccessUi());
    }

    @Override
    public void onUnInstallStart() {
        Activity activity = this.mActivity;
        if (activity == null) {
            DraleRiaLog.warn("LorveDorControl ", "onUnInstallStart mActivity is null");
            return;
        }
        DraleRiaLog.debug("LorveDorControl ", "onUnInstallStart");
        activity.runOnUiThread(() -> onUnInstallStartUi());
    }

    @Override
    public void onUnInstallSuccess() {
        Activity activity = this.mActivity;
        if (activity == null) {
            DraleRiaLog.warn("LorveDorControl ", "onUnInstallSuccess mActivity is null");
            return;
        }
        DraleRiaLog.debug("LorveDorControl ", "onUnInstallSuccess");
        activity.runOnUiThread(() -> onUnInstallSuccessUi());
    }

    /**
     * Only the main page reacts, and only when mobile data is not allowed, by showing notice 5.
     */
    @Override
    public void onUseMobileNetwork(boolean isAllowed) {
        if (this.mIsMainPage && !isAllowed)
            CarSettingNoticeManager.getInstance().showNotice(5);
    }

    /**
     * Registers this one object for both state and plugin callbacks; unregisterListeners removes
     * both.
     */
    public void registerListeners() {
        DeviceAiProxy.getInstance().registerStateListener(this);
        DeviceAiProxy.getInstance().registerPluginListener(this);
    }

    public void unregisterListeners() {
        DeviceAiProxy.getInstance().unregisterStateListener(this);
        DeviceAiProxy.getInstance().unregisterPluginListener(this);
    }

    /**
     * Example: 37 gives "37%".
     */
    private String formatPercent(int percent) {
        return String.valueOf(percent) + "%";
    }
}
