/*
 * Groups Android runtime permission names into fixed lists, checks whether the app context holds
 * every permission in a list, and starts SuperPerUtilActivity to ask for the group chosen by a
 * Type. The static initializer fills the lists once. The composite groups are built by copying the
 * basic lists, so the basic lists must be filled first. getPermissions turns a Type into an array
 * that hasPermissions checks name by name, while the has... helpers check a list directly through
 * checkPermissions. One shared instance keeps card requesters keyed by their request view type, so
 * that a granted permission can be routed back to the matching card.
 */
package com.huawei.draleria.mobile.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.view.CardViewPerRequester;
import com.huawei.draleria.mobile.SuperPerUtilActivity;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionReqUtils {
    /**
     * Each list is mutable and shared for the whole process; getPermissions hands callers a new
     * array, never the list itself.
     */
    private static List<String> callPermission = new ArrayList(0);
    private static List<String> phoneStatePermission = new ArrayList(0);
    private static List<String> locationPermission = new ArrayList(0);
    private static List<String> audioPermission = new ArrayList(0);
    private static List<String> contactsGroupPermission = new ArrayList(0);
    private static List<String> callLogPermission = new ArrayList(0);
    private static List<String> contactsPermission = new ArrayList(0);
    private static List<String> callGroupPermission = new ArrayList(0);
    private static List<String> allPermissionsToAsk = new ArrayList(0);
    private static List<String> storagePermission = new ArrayList(0);
    /**
     * Keyed by each requester's getPerReqViewType(); ConcurrentHashMap accepts no null keys or
     * values, so a null requester must not be put here.
     */
    private Map<Integer, CardViewPerRequester> mRequesters = new ConcurrentHashMap();

    static {
        contactsPermission.add("android.permission.READ_CONTACTS");
        callLogPermission.add("android.permission.READ_CALL_LOG");
        callPermission.add("android.permission.CALL_PHONE");
        callPermission.add("android.permission.ANSWER_PHONE_CALLS");
        phoneStatePermission.add("android.permission.READ_PHONE_STATE");
        locationPermission.add("android.permission.ACCESS_COARSE_LOCATION");
        locationPermission.add("android.permission.ACCESS_FINE_LOCATION");
        audioPermission.add("android.permission.RECORD_AUDIO");
        storagePermission.add("android.permission.READ_EXTERNAL_STORAGE");
        // The composite groups copy the basic lists at this point, so these calls must follow the
        // add calls above, and later changes to a basic list are not reflected.
        // allPermissionsToAsk ends up holding audio, call, answer calls, phone state, call log and
        // contacts, in that order, and leaves out location and storage.
        callGroupPermission.addAll(callPermission);
        callGroupPermission.addAll(phoneStatePermission);
        contactsGroupPermission.addAll(callLogPermission);
        contactsGroupPermission.addAll(contactsPermission);
        allPermissionsToAsk.addAll(audioPermission);
        allPermissionsToAsk.addAll(callGroupPermission);
        allPermissionsToAsk.addAll(contactsGroupPermission);
    }

    /**
     * Private, so outside code reaches the single instance only through getInstance.
     */
    private PermissionReqUtils() {
    }

    /**
     * Maps a request type to a new array of permission names. DEFAULT falls through to the empty
     * array, and a null type throws NullPointerException at the switch. Example: CALL gives
     * CALL_PHONE, ANSWER_PHONE_CALLS and READ_PHONE_STATE.
     */
    public static String[] getPermissions(Type requestType) {
        String[] permissions = new String[0];
        switch (requestType) {
            case AUDIO:
                permissions = audioPermission.toArray(new String[0]);
                break;
            case CONTACTS:
                permissions = contactsGroupPermission.toArray(new String[0]);
                break;
            case LOCATION:
                permissions = locationPermission.toArray(new String[0]);
                break;
            case CALL:
                permissions = callGroupPermission.toArray(new String[0]);
                break;
            case CALL_SOMEONE_BY_VOICE:
                permissions = allPermissionsToAsk.toArray(new String[0]);
                break;
            case STORAGE:
                permissions = storagePermission.toArray(new String[0]);
                break;
            default:
                break;
        }
        return permissions;
    }

    /**
     * checkSelfPermission returns 0 (PERMISSION_GRANTED) only for a held permission. The loop
     * stops and returns false at the first other value, logging that name. An empty list returns
     * true.
     */
    private static boolean checkPermissions(List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(CarApplication.getAppContext(), permission) != 0) {
                DraleRiaLog.debug("PermissionReqUtils", "reject permission = " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as checkPermissions, but over the array for a Type, so DEFAULT, whose array is
     * empty, counts as granted.
     */
    public static boolean hasPermissions(Type requestType) {
        String[] permissions = getPermissions(requestType);
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(CarApplication.getAppContext(), permission) != 0) {
                DraleRiaLog.debug("PermissionReqUtils", "reject permission = " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Passes the Type to SuperPerUtilActivity as the serializable extra permissionType and starts
     * it through the for-result helper with requestCode; a null activity is only logged.
     */
    public static void requestPermissions(Activity activity, Type type, int requestCode) {
        if (activity == null) {
            DraleRiaLog.warn("PermissionReqUtils", "activity is null");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("permissionType", type);
        intent.setClass(activity, SuperPerUtilActivity.class);
        ComponentUtils2.startActivityForResultSafely(activity, intent, requestCode);
    }

    /**
     * The application context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed; CLEAR_TOP
     * closes activities above an existing instance. With no result channel here, the request code
     * travels as the extra request_code. A null type returns -1 without starting anything.
     */
    public static int startSplitScreenPermission(Type type, int requestCode) {
        if (type == null) {
            return -1;
        }
        Intent intent = new Intent();
        intent.putExtra("permissionType", type);
        intent.setClass(CarApplication.getAppContext(), SuperPerUtilActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("request_code", requestCode);
        return ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * Lazy singleton: the JVM initialises SingletonHolder, and so INSTANCE, once and only on the
     * first call.
     */
    public static PermissionReqUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static boolean hasAudioPermissions() {
        return checkPermissions(audioPermission);
    }

    public static boolean isStoragePermissionGranted() {
        return checkPermissions(storagePermission);
    }

    public static boolean hasContactsPermissions() {
        return checkPermissions(contactsGroupPermission);
    }

    public static boolean hasLocationPermissions() {
        return checkPermissions(locationPermission);
    }

    public static boolean hasCallLogPermissions() {
        return checkPermissions(callLogPermission);
    }

    /**
     * A later requester with the same view type replaces the earlier one.
     */
    public void addRequester(CardViewPerRequester requester) {
        if (this.mRequesters != null && requester != null) {
            this.mRequesters.put(Integer.valueOf(requester.getPerReqViewType()), requester);
        }
    }

    public void clearRequesters() {
        if (this.mRequesters != null) {
            this.mRequesters.clear();
        }
    }

    /**
     * Iterating a ConcurrentHashMap tolerates requesters being added or removed during the loop.
     */
    public void resumeRequesters() {
        if (this.mRequesters != null) {
            for (CardViewPerRequester requester : this.mRequesters.values()) {
                requester.onActivityResume();
            }
        }
    }

    /**
     * requestType is matched against the requesters' view types, so it must use the same numbering
     * as getPerReqViewType(); an unknown value is ignored.
     */
    public void notifyPermissionAgree(int requestType) {
        if (this.mRequesters != null) {
            if (this.mRequesters.containsKey(Integer.valueOf(requestType))) {
                this.mRequesters.get(Integer.valueOf(requestType)).onPermissionAgree(requestType);
            }
        }
    }

    /**
     * The numeric values 0 to 6 follow declaration order and are read through getValue.
     */
    public enum Type {
        DEFAULT(0),
        AUDIO(1),
        CONTACTS(2),
        LOCATION(3),
        CALL(4),
        CALL_SOMEONE_BY_VOICE(5),
        STORAGE(6);
        private int mValue;

        Type(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    private static class SingletonHolder {
        private static final PermissionReqUtils INSTANCE = new PermissionReqUtils();
    }
}
