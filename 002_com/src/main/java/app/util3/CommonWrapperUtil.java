package app.util3;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.base.AppContext;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonWrapperUtil {
    /**
     * These are read once when the class loads, so later property changes are not seen.
     */
    private static final String emuiVersion = SystemPropertiesEx.get("ro.build.version.emui", "");
    private static final String platformVersion =
            SystemPropertiesEx.get("hw_sc.build.platform.version", "");
    private static final String displayId = SystemPropertiesEx.get("ro.huawei.build.display.id", "");
    private static final int sdkVersion = SystemPropertiesEx.getInt("ro.build.version.sdk", 0);
    /**
     * -2 marks a code not yet computed. The parsers return -1 on failure, so a failed parse is
     * cached as -1 and not retried.
     */
    private static int romVersionCode = -2;
    private static int platformVersionCode = -2;
    private static int displayVersionCode = -2;
    private static boolean hiVoiceSupported = false;
    private static long lastToastTime = 0x0L;
    private static String hiVoiceVersion = "";

    /**
     * 是否可用HiVoice
     *
     * @return boolean
     */
    public static boolean isHiVoiceAvailable() {
        // A non-empty version means an earlier call read the metadata and stored its result. Early
        // returns for a missing package or missing metadata store nothing, so those cases query
        // the package manager again next time.
        if (!TextUtils.isEmpty(hiVoiceVersion)) {
            return hiVoiceSupported;
        }

        try {
            ApplicationInfo info = AppContext.getAppContext().getPackageManager().getApplicationInfo(
                    "com.huawei.vassistant", PackageManager.GET_META_DATA);
            boolean available = false;
            if (info.metaData == null
                    || !info.metaData.containsKey("xiaoyi_memo_version")) {
                return false;
            }
            Object verObj = info.metaData.get("xiaoyi_memo_version");
            if (verObj == null) {
                return false;
            }
            hiVoiceVersion = verObj.toString();
            DraleRiaLog.debug("CommonWrapperUtil ",
                    "hivoice version " + verObj.toString());
            // Only metadata version "11" on a ROM code of 1100 or higher counts as available. Any
            // other version is cached as unsupported.
            if ("11".equals(verObj.toString())) {
                available = getRomVersionCode() >= 1100;
            }

            hiVoiceSupported = available;
            return available;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "NameNotFoundException e");
            return false;
        }
    }

    /**
     * 版本号至少需要12.10
     *
     * @param versionName version name
     * @return true if the version is >= 12.10
     */
    public static boolean isVersionAtLeast1210(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            DraleRiaLog.warn("CommonWrapperUtil ", "versionName is null");
            return false;
        }
        String[] versions = versionName.split("\\.");
        if (versions.length < 2) {
            DraleRiaLog.warn("CommonWrapperUtil ", "version invalid");
            return false;
        }
        try {
            int primaryVersion = Integer.parseInt(versions[0]);
            int subVersion = Integer.parseInt(versions[1]);
            // Parts compare as numbers, so "12.9" fails while "12.10" and "13.0" pass. Only the
            // first two parts matter, and "12" alone was already rejected.
            return primaryVersion > 12 || (primaryVersion == 12 && subVersion >= 10);
        } catch (NumberFormatException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "version : NumberFormatException.");
            return false;
        }
    }

    public static boolean focusNextInList(RecyclerView.LayoutManager layoutManager, int position,
                                          int direction) {
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return false;
        }

        View focusView = view.findFocus();
        if (focusView == null) {
            return false;
        }

        int nextFocusID;
        // Left and up follow nextFocusLeftId. Every other direction, including unknown values,
        // follows nextFocusRightId. The target is searched only inside this item view.
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_UP:
                nextFocusID = focusView.getNextFocusLeftId();
                break;
            default:
                nextFocusID = focusView.getNextFocusRightId();
                break;
        }
        View focusToView = view.findViewById(nextFocusID);
        if (focusToView == null) {
            return false;
        }
        focusToView.requestFocus();
        return true;
    }

    public static boolean isScreenLocked() {
        KeyguardManager keyguardManager = null;
        Object service = AppContext.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (service instanceof KeyguardManager) {
            keyguardManager = (KeyguardManager) service;
        }
        boolean isScreenLocked = false;
        if (keyguardManager != null) {
            isScreenLocked = keyguardManager.isKeyguardLocked();
            DraleRiaLog.debug("CommonWrapperUtil ", "isScreenLocked is " + isScreenLocked);
        }

        return isScreenLocked;
    }

    public static void sendKeyPress(Context context, int keyCode) {
        if (context == null) {
            return;
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        boolean bool = true;
        // The permission is checked through the app context for a fixed package name; the passed
        // context is only null-checked. Any result other than 0 (PERMISSION_GRANTED) stops here.
        if (packageManager == null || packageManager.checkPermission(
                "com.huawei.permission.HW_INJECT_EVENTS", "com.huawei.draleria") != 0) {
            bool = false;
        }

        if (!bool) {
            DraleRiaLog.warn("CommonWrapperUtil ", "moveRockerRight no permission!");
            return;
        }
        KeyEvent downEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, 0);
        KeyEvent upEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, 0);
        try {
            // Down is injected before up so the pair forms one press.
            HwPCManagerEx.injectInputEventExternal(downEvent, 2);
            HwPCManagerEx.injectInputEventExternal(upEvent, 2);
        } catch (RemoteException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "inject input event exception.");
        }
    }

    public static double parseDoubleSafe(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0.0;
        }
        double value = 0;
        try {
            value = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "parseDouble exception");
        }
        return value;
    }

    /**
     * 通过滚动实现目标view被滚动到移动框中
     *
     * @param recyclerView 可滚动列表
     * @param targetView   目标view
     */
    public static void scrollToRequestFocus(RecyclerView recyclerView, View targetView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn("CommonWrapperUtil ", "layoutManager is null");
            return;
        }
        View selectItemView = layoutManager.findContainingItemView(targetView);
        int offset = getScrollOffset(recyclerView, selectItemView);
        // Focus is requested 160 ms after the smooth scroll starts rather than at once. When no
        // scroll is needed, focus moves immediately.
        if (offset != 0) {
            recyclerView.smoothScrollBy(0, offset);
            recyclerView.postDelayed(targetView::requestFocus, 160L);
        } else {
            targetView.requestFocus();
        }
    }

    public static boolean scrollByItemHeight(RecyclerView recyclerView, int position,
                                             int direction) {
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn("CommonWrapperUtil ", "layoutManager is null");
            return false;
        }

        View childView = layoutManager.findViewByPosition(position);
        if (childView == null) {
            return false;
        }
        int height = childView.getBottom() - childView.getTop();

        // Scrolls two item heights. An unrecognised direction scrolls nothing but still returns
        // true.
        int scrollY = height * 2;
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_UP:
                recyclerView.smoothScrollBy(0, -scrollY);
                break;
            case View.FOCUS_RIGHT:
            case View.FOCUS_DOWN:
                recyclerView.smoothScrollBy(0, scrollY);
                break;
            default:
                break;
        }
        return true;
    }

    public static void showToastThrottled(Context context, int stringId) {
        if (context == null) {
            DraleRiaLog.warn("CommonWrapperUtil ", "context is null.");
            return;
        }
        long now = System.currentTimeMillis();
        // At most one toast is shown per 2000 ms, and a gap of exactly 2000 ms is still
        // suppressed. abs lets a toast through after the clock moves back by more than 2000 ms.
        if (Math.abs(now - lastToastTime) > 2000) {
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
            lastToastTime = now;
        }
    }

    private static int parseRomVersionCode(String versionStr) {
        if (TextUtils.isEmpty(versionStr)) {
            DraleRiaLog.warn("CommonWrapperUtil ", "versionStr is empty.");
            return -1;
        }

        // Every non-digit is removed and the rest is read as one number, so "11.0.0" becomes 1100
        // and "10.1.0" becomes 1010. No digits at all, or too many for an int, yields -1.
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(versionStr);
        String versionCodeStr = matcher.replaceAll("").trim();
        try {
            int versionCode = Integer.parseInt(versionCodeStr);
            DraleRiaLog.debug("CommonWrapperUtil ", "getROMVersionCode version code = " + versionCode);
            return versionCode;
        } catch (NumberFormatException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "getROMVersionCode NumberFormatException");
            return -1;
        }
    }

    private static int parseDetailVersionCode(String versionStr) {
        if (TextUtils.isEmpty(versionStr)) {
            DraleRiaLog.warn("CommonWrapperUtil ", "Detail versionStr is empty.");
            return -1;
        }

        int startIndex = versionStr.indexOf(" ");
        int endIndex = versionStr.indexOf("(");
        DraleRiaLog.debug("CommonWrapperUtil ",
                "Detail version startIndex = " + startIndex + " endIndex = " + endIndex);
        if (startIndex <= 0 || endIndex <= startIndex) {
            return -1;
        }

        return parseRomVersionCode(versionStr.substring(startIndex, endIndex));
    }

    public static Optional<RectF> getViewRect(View view) {
        if (view == null) {
            DraleRiaLog.warn("CommonWrapperUtil ", "view is null");
            return Optional.empty();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Uses screen coordinates. Right and bottom are the origin plus the view's width and
        // height.
        return Optional.of(new RectF(location[0], location[1], location[0]
                + view.getWidth(), location[1] + view.getHeight()));
    }

    /**
     * 比较两个版本号
     *
     * @param versionA 比较版本a
     * @param versionB 比较版本b
     * @return int a和b相等，返回0 a大于b，返回负值 a小于b，返回正值 比较失败，返回-1
     */
    public static int compareVersions(String versionA, String versionB) {
        if (TextUtils.isEmpty(versionA) || TextUtils.isEmpty(versionB)) {
            return -1;
        }
        String[] versionItemA = versionA.split("\\.");
        String[] versionItemB = versionB.split("\\.");
        int lenA = versionItemA.length;
        int lenB = versionItemB.length;
        int length = lenA > lenB ? lenA : lenB;
        for (int index = 0; index < length; ++index) {
            int valueA;
            int valueB;
            try {
                valueA = index < lenA ? Integer.parseInt(versionItemA[index]) : 0;
                valueB = index < lenB ? Integer.parseInt(versionItemB[index]) : 0;
            } catch (NumberFormatException e) {
                DraleRiaLog.error("CommonWrapperUtil ", "NumberFormatException");
                return -1;
            }

            if (valueA != valueB) {
                // Returns valueB - valueA, so the result is negative when A is higher. "1.2"
                // against "1.10" compares 2 with 10 and returns 8. Missing parts count as 0, so
                // "1.2" equals "1.2.0".
                return valueB - valueA;
            }
        }
        return 0;
    }

    /**
     * 获取应用名称
     *
     * @param packageName package name string
     * @return App name string
     */
    public static String getAppLabel(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "unknown";
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("CommonWrapperUtil ", "the packageManager is null");
            return "";
        }
        // An unknown package falls back to the package name itself. An empty name gives "unknown"
        // and a missing package manager gives "".
        String result = packageName;
        try {
            ApplicationInfo application = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);

            result = packageManager.getApplicationLabel(application).toString();
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "find package=" + packageName + "failed");
        }
        return result;
    }

    public static String getAppVersionName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            // Returns "" for an empty name, a null context or an unknown package.
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return "";
        }
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            return info != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "not find app " + packageName);
            return "";
        }
    }

    /**
     * GET_META_DATA
     *
     * @param packageName package name string
     * @param metaKey     meta key string
     * @return App meta data
     */

    public static String getAppMetaData(String packageName, String metaKey) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(metaKey)) {
            return "";
        }

        try {
            ApplicationInfo info = AppContext.getAppContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return "";
            }

            // Bundle.getString gives null when the key is absent or holds a non-string value, so
            // this call can return null.
            return info.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "getApplicationMetaData fail " + packageName);
            return "";
        }
    }

    public static boolean getJsonBoolean(String propertyName, JsonObject jsonObject) {
        if (TextUtils.isEmpty(propertyName) || jsonObject == null) {
            DraleRiaLog.warn("CommonWrapperUtil ",
                    "getPropertyFromJson: propertyName = " + propertyName);
            return false;
        }
        DraleRiaLog.debug("CommonWrapperUtil ", "property name is" + propertyName);
        // A missing property gives false rather than an error.
        return (jsonObject.get(propertyName) != null) ? jsonObject.get(propertyName).getAsBoolean()
                : false;
    }

    /**
     * 获取ROM版本
     */
    public static int getRomVersionCode() {
        if (romVersionCode == -2) {
            romVersionCode = parseRomVersionCode(emuiVersion);
        }
        return romVersionCode;
    }

    /**
     * 获取DisplayID中的版本号
     */
    public static int getDisplayVersionCode() {
        if (displayVersionCode == -2) {
            displayVersionCode = parseDetailVersionCode(displayId);
        }
        return displayVersionCode;
    }

    public static String getDisplayVersionName() {
        String versionStr = displayId;
        if (TextUtils.isEmpty(versionStr)) {
            DraleRiaLog.warn("CommonWrapperUtil ", "Detail versionStr is empty.");
            return "";
        }
        int startIndex = versionStr.indexOf(" ");
        int endIndex = versionStr.indexOf("(");
        if (startIndex <= 0 || endIndex <= startIndex) {
            return "";
        }
        return versionStr.substring(startIndex, endIndex).trim();
    }

    public static int getPlatformVersionCode() {
        if (platformVersionCode == -2) {
            platformVersionCode = parseRomVersionCode(platformVersion);
        }
        return platformVersionCode;
    }

    public static String getJsonString(String propertyName, JsonObject jsonObject) {
        if (TextUtils.isEmpty(propertyName) || jsonObject == null) {
            DraleRiaLog.warn("CommonWrapperUtil ",
                    "getPropertyFromJson: propertyName = " + propertyName);
            return "";
        }
        DraleRiaLog.debug("CommonWrapperUtil ", "property name is" + propertyName);
        // A missing property gives "" rather than an error.
        return (jsonObject.get(propertyName) != null) ? jsonObject.get(propertyName).getAsString()
                : "";
    }

    public static String getOwnAppLabel() {
        // Stays "" when there is no package manager or the lookup fails.
        String result = "";
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("CommonWrapperUtil ", "the packageManager is null");
            return result;
        }
        try {
            ApplicationInfo application = packageManager.getApplicationInfo(
                    AppContext.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            result = packageManager.getApplicationLabel(application).toString();
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("CommonWrapperUtil ", " not find package failed");
        }
        return result;
    }

    public static void injectMotionEvent(MotionEvent motionEvent) {
        try {
            HwPCManagerEx.injectInputEventExternal(motionEvent, 2);
        } catch (RemoteException e) {
            DraleRiaLog.error("CommonWrapperUtil ", "inject input event exception.");
        }
    }

    public static boolean hasLaunchIntent(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        return launchIntent != null;
    }

    public static boolean hasSystemPermissions() {
        // All three permissions must be granted for true.
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                "com.huawei.systemmanager.permission.ACCESS_INTERFACE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                "android.permission.REAL_GET_TASKS") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                "android.permission.FORCE_STOP_PACKAGES") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPrilaviaPermissions() {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                "com.huawei.prilavia.PRIVACY_READ") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                "com.huawei.hwvoipservice.GERNERAL") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                "com.huawei.prilavia.GERNERAL")
                == PackageManager.PERMISSION_GRANTED;
    }

    public static int getScrollOffset(RecyclerView scrollView, View childView) {
        if (scrollView == null || childView == null) {
            return 0;
        }
        int sTop = scrollView.getTop();
        int sBottom = scrollView.getBottom();
        int cTop = childView.getTop();
        int cBottom = childView.getBottom();
        if (cTop >= sTop && cBottom <= sBottom) {
            return 0;
        }
        // The offset is 0 when the child lies fully inside. Otherwise it is negative by the top
        // overhang or positive by the bottom overhang, and the top wins when both stick out. Top 0
        // with a child top of -40 gives -40.
        return cTop < sTop ? cTop - sTop : cBottom - sBottom;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isAndroidROrLater() {
        // 30 and 31 are the API levels of Android 11 (R) and Android 12 (S). A missing property
        // reads as 0, so both checks fail.
        return sdkVersion >= 30;
    }

    public static boolean isAndroidSOrLater() {
        return sdkVersion >= 31;
    }

    public static boolean isOlderRom() {
        // A failed ROM parse gives -1, which counts as older here and as legacy below.
        return getRomVersionCode() < 1100;
    }

    public static boolean hasReadCallLogPermission() {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadContactsPermission() {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLegacyRom() {
        return getRomVersionCode() <= 1000;
    }

    public static boolean isRomBelow1010() {
        return getRomVersionCode() < 1010;
    }

    public static boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPlatformAtLeast200() {
        // A failed platform parse gives -1, which fails this check.
        return getPlatformVersionCode() >= 200;
    }

    public static boolean isWithinWindow(long now, long lastUpdatedTime) {
        long diff = now - lastUpdatedTime;
        // True only for a gap strictly between 0 and 300000 ms (5 minutes). Equal times or a later
        // lastUpdatedTime give false.
        return diff > 0 && diff < 5 * 60 * 1000;
    }

    /**
     * Whether the audio platform takes the car_version parameter: ROMs after 10.0.
     */
    public static boolean isAudioParameterSupported() {
        return !isLegacyRom();
    }

    /**
     * Whether the platform has the assistant audio usage: ROM 11.0 and later.
     */
    public static boolean isAssistantUsageSupported() {
        return !isOlderRom();
    }

    public static boolean isListEmpty(List<?> list) {
        // A null list counts as empty.
        if (list != null) {
            return list.isEmpty();
        }
        return true;
    }
}
