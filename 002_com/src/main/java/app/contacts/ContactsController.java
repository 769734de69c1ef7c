package app.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserHandle;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.appschanged.AppsChangedControllerImpl;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.phone.IContactsClientChangeListener;
import com.huawei.draleria.client.control.phone.IContactsController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import client.control.CardController;

import mobile.app.MobileAppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controller of the contacts card: the dialer apps the card can open, the one the user picked, and
 * a worker thread on which the card reads its contacts.
 */
public class ContactsController extends CardController implements IContactsController {
    private static final String TAG = "ContactsController ";

    private static final String KEY_DEFAULT_CONTACTS = "mobile_default_contacts";

    private IAppsChangedController appsController;

    private IContactsClientChangeListener clientListener;

    private HandlerThread contactsThread;

    private Handler contactsHandler;

    public ContactsController(IBaseControllerInitListener listener, ConstantUtils.CardType cardType) {
        super(listener, cardType);
    }

    @Override
    public void initial() {
        // Repeated calls keep the existing apps controller.
        if (appsController != null) {
            return;
        }
        appsController = new DialerAppsController();
        appsController.addChangeListener(new IAppsChangedController.IAppsListener() {
            @Override
            public void onAppsChanged(IAppsChangedController.ChangeEventType changeEventType, String packageName) {
                IContactsClientChangeListener listener = clientListener;
                if (listener != null) {
                    listener.onAppsChanged(changeEventType, packageName);
                }
            }

            @Override
            public void onAppsLoaded() {
                IContactsClientChangeListener listener = clientListener;
                if (listener != null) {
                    listener.onAppsLoaded();
                }
            }
        });
        appsController.updateApps();
    }

    @Override
    public void destroy() {
        if (appsController != null) {
            appsController.destroy();
            appsController = null;
        }
    }

    @Override
    public List<SpinnerAdapterData> updateMobileContactAppList() {
        // Empty before initial() and after destroy().
        return appsController != null ? appsController.getApps() : Collections.emptyList();
    }

    @Override
    public String getSelectedContactsApp() {
        return MobileAppUtils.getDefaultAppOrFallback(KEY_DEFAULT_CONTACTS, MobileAppUtils.getDefaultDialerPackage2());
    }

    @Override
    public void updateSelectedContactsApp(String packageName) {
        MobileAppUtils.setDefaultApp(KEY_DEFAULT_CONTACTS, packageName);
    }

    @Override
    public void registerClientListener(IContactsClientChangeListener listener) {
        this.clientListener = listener;
    }

    @Override
    public void unregisterClientListener() {
        this.clientListener = null;
    }

    @Override
    public synchronized void initContactsHandler() {
        if (contactsThread != null) {
            return;
        }
        contactsThread = new HandlerThread(TAG);
        contactsThread.start();
        contactsHandler = new Handler(contactsThread.getLooper());
    }

    @Override
    public synchronized void destoryContactsHandler() {
        if (contactsThread != null) {
            contactsThread.quitSafely();
            contactsThread = null;
            contactsHandler = null;
        }
    }

    @Override
    public synchronized void asyncDoContactsTask(Runnable runnable) {
        // Without a worker thread the task is dropped.
        if (contactsHandler == null || runnable == null) {
            DraleRiaLog.warn(TAG, "contacts handler is not ready");
            return;
        }
        contactsHandler.post(runnable);
    }

    /**
     * The apps that can dial a number, one entry per package, kept in step with installs and
     * removals.
     */
    private static class DialerAppsController extends AppsChangedControllerImpl {
        private void loadDialerApps() {
            Context context = CarApplication.getAppContext();
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
            List<String> packages = new ArrayList<>(10);
            List<SpinnerAdapterData> dialers = new ArrayList<>(10);
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (info == null || info.activityInfo == null || packages.contains(info.activityInfo.packageName)
                        || !MobileAppUtils.hasLauncherActivity(info.activityInfo.packageName)) {
                    continue;
                }
                packages.add(info.activityInfo.packageName);
                dialers.add(new SpinnerAdapterData(info.activityInfo.packageName, launcherApps.getActivityLabel(info),
                        launcherApps.getActivityIcon(info)));
            }
            apps.clear();
            apps.addAll(dialers);
            dispatchAppsLoaded();
        }

        @Override
        public void updateApps() {
            TaskExecutor.getInstance().execute(this::loadDialerApps);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            updateApps();
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            updateApps();
        }
    }
}
