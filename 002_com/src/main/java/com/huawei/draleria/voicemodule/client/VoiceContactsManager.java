/*
 * Tracks contact entries, each built as name followed by number, in changedContacts and hands out
 * copies of that list. It also wraps SharedPreferences reads and writes. init posts the first
 * contacts and call-log load to the background handler, then registers a default-network callback
 * and a contacts observer. Each contacts change debounces two background tasks by 3 s: one
 * recomputes the change list and one asks the voice client to upload contacts. A lost network
 * while the assistant state is non-zero schedules a 10 s check that may speak a tip. lock guards
 * changedContacts, and release undoes what init set up.
 */
package com.huawei.draleria.voicemodule.client;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.OperationCanceledException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.assistant.AssistantManager;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import voice.tts.VoiceTtsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护联系人、通话记录列表
 *
 */
public class VoiceContactsManager {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still build only
     * one instance.
     */
    private static VoiceContactsManager instance;

    /**
     * Base URI for hasYellowPageMatch; the encoded number is appended to it as a path segment.
     */
    private static final Uri yellowPageUri = Uri.parse("content://com.android.contacts.app/yellow_page/filter");

    /**
     * Resolved on the first registerNetworkCallback. It stays null if the service lookup fails,
     * and cancelNetworkMonitor then does nothing.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Created once by startNetworkMonitor; the same object is passed to every later register and
     * unregister call.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private ContentObserver contactsObserver;

    private ContentResolver contentResolver;

    private SharedPreferences preferences;

    /**
     * Snapshot of contact entries from the last load. It is null until initContactsData runs, and
     * it is assigned only inside tasks running on the background handler.
     */
    private List<String> lastContacts;

    /**
     * Holds entries removed from contacts since the previous snapshot, plus call-log entries
     * absent from the contacts. Every read or write happens under lock.
     */
    private List<String> changedContacts = new ArrayList<>(16);

    private final Object lock = new Object();

    /**
     * Volatile because the background handler sets it while getContactsList reads it from callers'
     * threads. It becomes true only after both the contacts and the call log have been loaded.
     */
    private volatile boolean contactsLoaded = false;

    /**
     * Keeps a repeated init from registering the same callback twice; release clears it.
     */
    private boolean networkMonitorActive = false;

    /**
     * Debounced upload task, posted 3 s after the most recent contacts change.
     */
    private Runnable refreshTask = () -> resetVoiceSession();

    private VoiceContactsManager() {
        // The observer reports on the main looper: the first getInstance call may come from a
        // worker thread without a Looper (the voice engine's start).
        contactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                DraleRiaLog.info("AlmeDexInitManager ", "onChange = " + selfChange);
                // Without contacts permission a change schedules nothing.
                if (CommonWrapperUtil.hasReadContactsPermission()) {
                    // Each change removes the pending tasks before posting them again. A burst of
                    // changes within 3 s therefore leads to one recompute and one upload, 3 s
                    // after the last change.
                    TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(addressQueryTask);
                    TaskExecutor.getInstance().getBackgroundHandler().postDelayed(addressQueryTask,
                            3000L);
                    TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshTask);
                    TaskExecutor.getInstance().getBackgroundHandler().postDelayed(refreshTask,
                            3000L);
                }
            }
        };
        // All three preference methods below use the private "DraleRia" preferences file opened
        // here.
        contentResolver = AppContext.getAppContext().getContentResolver();
        preferences = AppContext.getAppContext().getSharedPreferences("DraleRia",
                Context.MODE_PRIVATE);
    }

    /**
     * 更新最新变化联系人列表
     */
    private void updateChangedContacts() {
        // The provider query runs outside the lock, so getContactsList is not held up while it
        // runs. Example: snapshot [Ann1, Bob2] and current [Bob2, Cy3]; Ann1 is added to the
        // changes, and Cy3 is removed from them if it was recorded earlier.
        List<String> currentContactsList = loadContacts();

        DraleRiaLog.info("AlmeDexInitManager ", "currentContactsList size=" + currentContactsList.size()
                + " mLastContactsList size=" + lastContacts.size());

        // Entries that vanished are added as changes, and entries that appeared are removed from
        // changes. A contact deleted and then restored therefore drops out of the list again.
        synchronized (lock) {
            for (String s : lastContacts) {
                if (!currentContactsList.contains(s)) {
                    changedContacts.add(s);
                }
            }
            for (String s : currentContactsList) {
                if (!lastContacts.contains(s)) {
                    changedContacts.remove(s);
                }
            }
        }

        // The new snapshot becomes the baseline for the next diff.
        lastContacts = currentContactsList;
    }

    /**
     * cancelNetworkMonitor
     *
     * @param networkCallback networkCallback
     */
    private void cancelNetworkMonitor(ConnectivityManager.NetworkCallback networkCallback) {
        // Does nothing when either the callback or the manager is null. Unregister failures are
        // logged and swallowed, so release still resets its flag afterwards.
        DraleRiaLog.info("AlmeDexInitManager ", "cancelRealTimeNetworkMonitor");
        if (networkCallback != null && connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (SecurityException securityException) {
                DraleRiaLog.error("AlmeDexInitManager ", "unregisterNetworkCallback:SecurityException error");
            } catch (RuntimeException runtimeException) {
                DraleRiaLog.error("AlmeDexInitManager ", "unregisterNetworkCallback:RuntimeException error");
            }
        }
    }

    /**
     * 执行通话记录query
     */
    private void loadCallRecords() {
        // 查询通话记录
        if (!CommonWrapperUtil.hasReadCallLogPermission() || !CommonWrapperUtil.hasReadContactsPermission()) {
            // Both the call-log and the contacts permissions are needed; without either, no
            // call-log entries are added.
            return;
        }
        // Reads name and number in the default call-log order. Try-with-resources closes the
        // cursor, and a cancelled or rejected query is logged and adds nothing.
        try (Cursor callLogCursor = this.contentResolver.query(CallLog.Calls.CONTENT_URI,
                new String[] {"name", "number"},
                null,
                null,
                CallLog.Calls.DEFAULT_SORT_ORDER)) {
            addCallLogEntries(callLogCursor);
        } catch (OperationCanceledException operationCanceledException) {
            DraleRiaLog.error("AlmeDexInitManager ", "getCallRecords OperationCanceledException error");
        } catch (IllegalArgumentException illegalArgumentException) {
            DraleRiaLog.error("AlmeDexInitManager ", "getCallRecords IllegalArgumentException error");
        }
    }

    /**
     * Relies on lastContacts already being loaded.
     */
    private void addCallLogEntries(Cursor callLogCursor) {
        if (callLogCursor == null) {
            DraleRiaLog.warn("AlmeDexInitManager ", "get callLog Cursor failed");
            return;
        }
        while (callLogCursor.moveToNext()) {
            String name = callLogCursor.getString(0);
            String number = callLogCursor.getString(1);
            // Each qualifying row costs one yellow-page provider query, capped at 3 results. Rows
            // with an empty name or number are skipped.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number) && !hasYellowPageMatch(number, 3)) {
                // The number is used as logged, with any spaces kept, unlike the contact entries
                // built in queryContactsFromProvider. Example: "Ann" and "555" give "Ann555".
                String contactsItem = name + number;
                synchronized (lock) {
                    // Only callers absent from the contacts snapshot count as changes.
                    if (!lastContacts.contains(contactsItem)) {
                        changedContacts.add(contactsItem);
                    }
                }
            }
        }
    }

    /**
     * Debounced recompute, posted 3 s after the most recent contacts change.
     */
    private Runnable addressQueryTask = () -> updateChangedContacts();

    /**
     * Posted 10 s after a network loss while the assistant state is non-zero.
     */
    private Runnable addressTimeoutTask = () -> onAddressQueryTimeout();

    /**
     * Always returns a non-null list. It is empty when permission is missing, the query fails or
     * no rows qualify.
     */
    private List<String> loadContacts() {
        if (!CommonWrapperUtil.hasReadContactsPermission()) {
            return new ArrayList<>(0);
        }

        List<String> contactsList = queryContactsFromProvider();
        if (CommonWrapperUtil.isListEmpty(contactsList)) {
            DraleRiaLog.warn("AlmeDexInitManager ", "loadContactsInfo failed");
            contactsList = new ArrayList<>(0);
        }

        return contactsList;
    }

    /**
     * 获取VoiceContactsManager类的实例对象
     *
     * @return VoiceContactsManager实例对象
     */
    public static synchronized VoiceContactsManager getInstance() {
        if (instance == null) {
            instance = new VoiceContactsManager();
        }
        return instance;
    }

    /**
     * 判断这个号码是否是黄页号码
     *
     * @param number 查询的号码
     * @param maxResults 黄页要返回的最大数量
     * @return 是否是黄页号码
     */
    private boolean hasYellowPageMatch(String number, int maxResults) {
        // Without contacts permission this reports no match, so the call-log row is kept.
        if (!CommonWrapperUtil.hasReadContactsPermission()) {
            DraleRiaLog.warn("AlmeDexInitManager ", "no contacts permission");

            return false;
        }

        // The number is URL-encoded into the path; the search type and the limit go in as query
        // parameters.
        Uri queryUri = Uri.withAppendedPath(yellowPageUri, Uri.encode(number));
        Uri.Builder builder = queryUri.buildUpon();
        builder.appendQueryParameter("search_type", "search_yellowpage");
        builder.appendQueryParameter("limit", String.valueOf(maxResults));
        try (Cursor cursor = this.contentResolver
                .query(builder.build(), new String[] {"name"}, null, null, null)) {
            if (cursor != null) {
                // Any returned row counts as a yellow-page number. A null cursor or a query error
                // falls through to false.
                return cursor.getCount() > 0;
            }

            DraleRiaLog.warn("AlmeDexInitManager ", "get cursor failed");
        } catch (OperationCanceledException operationCanceledException) {
            DraleRiaLog.error("AlmeDexInitManager ", "loadYellowPage OperationCanceledException error");
        } catch (IllegalArgumentException illegalArgumentException) {
            DraleRiaLog.error("AlmeDexInitManager ", "loadYellowPage IllegalArgumentException error");
        }
        return false;
    }

    /**
     * 初始化通讯录和通话记录数据
     */
    private void initContactsData() {
        // The snapshot must be set before loadCallRecords, which compares call-log entries against
        // it.
        lastContacts = loadContacts();
        loadCallRecords();
        // Set last, so getContactsList keeps returning an empty list until both loads have
        // finished.
        contactsLoaded = true;
    }

    private static void resetVoiceSession() {
        VoiceClientProxy.getInstance().uploadContacts();
    }

    private List<String> queryContactsFromProvider() {
        // Reads the data1 and display_name columns from phone data rows. Each row gives one entry,
        // so a contact with two numbers yields two entries.
        try (Cursor cursor = this.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {"data1", "display_name"}, null, null, null)) {
            if (cursor == null) {
                DraleRiaLog.warn("AlmeDexInitManager ", "get contacts cursor failed");
                return new ArrayList<>(0);
            }
            // Sized to the row count; skipped rows leave the list shorter.
            List<String> list = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                String name = cursor.getString(1);

                // Example: name "Ann" and number "555 123" give "Ann555123". Rows missing either
                // value are skipped.
                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name)) {
                    // 去除号码中的空格
                    list.add(name + number.replaceAll(" ", ""));
                }
            }

            return list;
        } catch (OperationCanceledException operationCanceledException) {
            DraleRiaLog.error("AlmeDexInitManager ", "loadContactsInfo OperationCanceledException error");
        } catch (IllegalArgumentException illegalArgumentException) {
            DraleRiaLog.error("AlmeDexInitManager ", "loadContactsInfo IllegalArgumentException error");
        }

        // A cancelled or rejected query also yields an empty list.
        return new ArrayList<>(0);
    }

    private void registerNetworkCallback(ConnectivityManager.NetworkCallback networkCallback) {
        // The manager comes from the VoiceEngine application context. If that lookup does not
        // return a ConnectivityManager, nothing is registered.
        if (connectivityManager == null) {
            Object object = VoiceEngine.getInstance()
                    .getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!(object instanceof ConnectivityManager)) {
                DraleRiaLog.error("AlmeDexInitManager ", "init mConnectivityManager failed");
                return;
            }
            connectivityManager = (ConnectivityManager) object;
        }
        try {
            // Default-network registration means onLost fires when the default network goes away.
            // Registration errors are logged, not thrown.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (SecurityException securityException) {
            DraleRiaLog.error("AlmeDexInitManager ", "registerDefaultNetworkCallback:SecurityException error");
        } catch (RuntimeException runtimeException) {
            DraleRiaLog.error("AlmeDexInitManager ", "registerDefaultNetworkCallback:RuntimeException error");
        }
    }

    private void registerContactsObserver() {
        if (CommonWrapperUtil.hasReadContactsPermission()) {
            // Registers with descendants included, so changes under any contacts sub-URI trigger
            // onChange. Without contacts permission no observer is registered at all.
            this.contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    true,
                    this.contactsObserver);
        }
    }

    private void startNetworkMonitor() {
        DraleRiaLog.info("AlmeDexInitManager ", "registerRealTimeNetworkMonitor");
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // The state is read when the loss happens; state 0 schedules nothing.
                    int assistantState = AssistantManager.getInstance().getAssistantState();
                    // 助手状态非0时网络断开，10s后检查地址查询是否超时
                    if (assistantState != 0) {
                        DraleRiaLog.info("AlmeDexInitManager ", "onLost = " + network);
                        // Removing first keeps at most one pending check, 10 s after the latest
                        // loss.
                        TaskExecutor.getInstance()
                                .getBackgroundHandler()
                                .removeCallbacks(addressTimeoutTask);
                        TaskExecutor.getInstance()
                                .getBackgroundHandler()
                                .postDelayed(addressTimeoutTask,
                                        10000L);
                    }
                }
            };
        }
        // A second init skips the registration, because the flag stays set until release.
        if (!networkMonitorActive) {
            registerNetworkCallback(networkCallback);
            networkMonitorActive = true;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Unregisters the observer that registerContactsObserver added, then drops any pending
        // debounced and timeout tasks.
        AppContext.getAppContext().getContentResolver().unregisterContentObserver(this.contactsObserver);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(addressQueryTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(addressTimeoutTask);
        if (networkMonitorActive) {
            cancelNetworkMonitor(networkCallback);
            networkMonitorActive = false;
        }
        // lastContacts is left in place; init replaces it on the next load.
        synchronized (lock) {
            changedContacts.clear();
        }
        // From here getContactsList returns an empty list until a later init finishes loading.
        contactsLoaded = false;

    }

    /**
     * 从sp获取数据
     *
     * @param pref 存入sp的key
     * @param defaultValue 默认值
     * @return 返回数据
     */
    public boolean getBoolean(String pref, boolean defaultValue) {
        // A null or empty key returns the default without touching the preferences.
        if (TextUtils.isEmpty(pref)) {
            DraleRiaLog.warn("AlmeDexInitManager ", "getBoolean: the pref is null");
            return defaultValue;
        }
        return preferences.getBoolean(pref, defaultValue);
    }

    /**
     * 获取联系人列表
     *
     * @return 联系人列表
     */
    public List<String> getContactsList() {
        // Returns a copy of changedContacts, taken under the lock.
        if (contactsLoaded) {
            synchronized (lock) {
                return new ArrayList<>(changedContacts);
            }
        }
        // Callers get a new empty list before loading has finished and after release.
        return new ArrayList<>(0);
    }

    /**
     * 获取sp中的int值
     *
     * @param pref 存入sp的key
     * @param defaultValue 默认值
     * @return 返回值
     */
    public int getInt(String pref, int defaultValue) {
        // A null or empty key returns the default without touching the preferences.
        if (TextUtils.isEmpty(pref)) {
            DraleRiaLog.warn("AlmeDexInitManager ", "getInt: the pref key is null");
            return defaultValue;
        }
        return this.preferences.getInt(pref, defaultValue);
    }

    /**
     * 初始化
     */
    public void init() {
        // The provider queries run on the background handler, not on the caller's thread. The
        // observer tasks posted later use the same handler, so they queue behind this load.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> initContactsData());

        // The monitor and the observer are registered synchronously on the caller's thread.
        startNetworkMonitor();
        registerContactsObserver();
    }

    /**
     * 向sp存入bool值
     *
     * @param pref 存入sp的key
     * @param value sp中的数据
     */
    public void putBoolean(String pref, boolean value) {
        // A null or empty key is ignored and nothing is written.
        if (TextUtils.isEmpty(pref)) {
            DraleRiaLog.warn("AlmeDexInitManager ", "putBoolean: the pref is null");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(pref, value);
        // apply writes asynchronously, so the value is visible to getBoolean at once but is not
        // yet on disk.
        editor.apply();
    }

    private static void onAddressQueryTimeout() {
        // The assistant state is read again at check time, 10 s after the loss, not taken from
        // when the loss happened.
        int assistantState = AssistantManager.getInstance().getAssistantState();
        DraleRiaLog.info("AlmeDexInitManager ", "query address timeout, assistantState: " + assistantState);
        // 助手状态为0或1、或正在播报时不进行tts播报
        if (assistantState != 0
                && assistantState != 1
                && !VoiceClientProxy.getInstance().isSpeaking()) {
            DraleRiaLog.info("AlmeDexInitManager ", "query address blocked");
            VoiceTtsManager.getInstance().speak(VoiceConstant.getHaveTryTip());
        }
    }
}
