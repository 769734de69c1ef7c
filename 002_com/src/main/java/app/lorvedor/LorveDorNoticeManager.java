/*
 * Holds one lazily created, process-wide set of six dialog entries, built from app resources by
 * initEntries and handed out by type number through getEntry. initEntries must run before
 * getEntry. clearEntries sets every entry to null, and until initEntries runs again, getEntry for
 * types 0 to 5 throws NullPointerException from Optional.of.
 */
package app.lorvedor;

import android.content.res.Resources;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.model.AppItem;

import app.util3.DraleRiaLog;

import java.util.Locale;
import java.util.Optional;

public class LorveDorNoticeManager {
    private static LorveDorNoticeManager sInstance;

    private AppItem mAgreeInstallEntry;

    private AppItem mAgreeEntry;

    private AppItem mInstallingEntry;

    private AppItem mDeleteEntry;

    private AppItem mUninstallEntry;

    private AppItem mMobileNetworkEntry;

    private Resources mResources;

    private LorveDorNoticeManager() {}

    /**
     * Being synchronized makes concurrent first calls share one instance.
     */
    public static synchronized LorveDorNoticeManager getInstance() {
        if (sInstance == null)
            sInstance = new LorveDorNoticeManager();
        return sInstance;
    }

    public void clearEntries() {
        this.mAgreeInstallEntry = null;
        this.mAgreeEntry = null;
        this.mInstallingEntry = null;
        this.mDeleteEntry = null;
        this.mUninstallEntry = null;
        this.mMobileNetworkEntry = null;
    }

    /**
     * Types 0 to 5 map to mAgreeInstallEntry, mAgreeEntry, mInstallingEntry, mDeleteEntry,
     * mUninstallEntry and mMobileNetworkEntry; any other number gives an empty Optional. Type 0
     * breaks out of the switch to the final return.
     */
    public Optional<AppItem> getEntry(int type) {
        DraleRiaLog.debug("LorveDorNoticeManager ", "getEntry type:" + type);
        switch (type) {
            default:
                return Optional.empty();
            case 5:
                return Optional.of(this.mMobileNetworkEntry);
            case 4:
                return Optional.of(this.mUninstallEntry);
            case 3:
                return Optional.of(this.mDeleteEntry);
            case 2:
                return Optional.of(this.mInstallingEntry);
            case 1:
                return Optional.of(this.mAgreeEntry);
            case 0:
                break;
        }
        return Optional.of(this.mAgreeInstallEntry);
    }

    /**
     * Reads strings through the application context. Calling it again rebuilds every entry as new
     * objects and replaces the old ones.
     */
    public void initEntries() {
        this.mResources = CarApplication.getAppContext().getResources();
        // The title template takes the feature name as its single argument. mAgreeInstallEntry and
        // mAgreeEntry share this title, the content and the button texts.
        String title = String.format(Locale.ROOT, this.mResources.getString(R.string.free_wake_up_entry_title),
                new Object[] { this.mResources.getString(R.string.car_free_wake_up_function_name) });
        String content = this.mResources.getString(R.string.car_free_wake_up_notice_content);
        String agree = this.mResources.getString(R.string.car_agree_to_authorization);
        String refuse = this.mResources.getString(R.string.car_refuse_to_authorization);
        this.mAgreeInstallEntry = new AppItem(title, content, agree, this.mResources
                .getString(R.string.car_free_wake_up_confirm_text), refuse);
        // Only the agree-install entry gets this version text: the formatted version string
        // followed by two tip strings, joined with no separator.
        this.mAgreeInstallEntry.setVersion(String.format(Locale.ROOT, this.mResources
                    .getString(R.string.car_free_wake_up_version), new Object[] { this.mResources
                    .getString(R.string.car_free_wake_up_wake_count) }) + this.mResources
                .getString(R.string.car_install_free_wake_up_notice_dialog_tip2) + this.mResources
                .getString(R.string.car_free_wake_up_military_friends_tip));
        this.mAgreeInstallEntry.setEnabled(true);
        this.mAgreeEntry = new AppItem(title, content, agree, this.mResources
                .getString(R.string.car_free_wake_up_confirm_text), refuse);
        this.mAgreeEntry.setEnabled(true);
        // The installing, delete and uninstall entries have empty titles and are disabled. The
        // delete and uninstall entries share nameContent as their third argument.
        String dialogTitle = this.mResources.getString(R.string.car_install_free_wake_up_notice_dialog_title);
        String cancel = this.mResources.getString(R.string.car_cancel);
        // The installing message formats dialogTitle with the installing string; the delete entry
        // below formats the same template with the feature name.
        this.mInstallingEntry = new AppItem("", String.format(Locale.ROOT, dialogTitle, new Object[] { this.mResources
                .getString(R.string.car_installing) }), "", this.mResources
                .getString(R.string.car_cancel_install), cancel);
        this.mInstallingEntry.setEnabled(false);
        String name = this.mResources.getString(R.string.car_free_wake_up_name);
        String nameContent = this.mResources.getString(R.string.car_free_wake_up_name_content);
        this.mDeleteEntry = new AppItem("", String.format(Locale.ROOT, dialogTitle, new Object[] { name }), nameContent, this.mResources
                .getString(R.string.car_delete), cancel);
        this.mDeleteEntry.setEnabled(false);
        this.mUninstallEntry = new AppItem("", String.format(Locale.ROOT, this.mResources
                .getString(R.string.car_uninstall_free_wake_up_notice_dialog_title), new Object[] { name }), nameContent, this.mResources
                .getString(R.string.car_cancel_delete), cancel);
        this.mUninstallEntry.setEnabled(false);
        // The mobile-network entry is enabled and is the only entry given a category string.
        this.mMobileNetworkEntry = new AppItem(this.mResources
                .getString(R.string.car_install_free_wake_up_set_notice_dialog_title), this.mResources
                .getString(R.string.car_install_free_wake_up_set_notice_dialog_tip), "", this.mResources
                .getString(R.string.car_stop_install), cancel);
        this.mMobileNetworkEntry.setEnabled(true);
        this.mMobileNetworkEntry.setCategory(this.mResources
                .getString(R.string.car_allow_app_reset_wake));
    }
}
