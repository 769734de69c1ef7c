/*
 * Picks, once at class load, which package name stands for each of several stock apps: vendor
 * packages are preferred when installed, and other names come from system properties with platform
 * defaults. A replacement map then sends each known alternative name to the chosen package, and
 * getReplacementPackage and getAvailablePackage translate names through it, the latter only when
 * the target is actually present. The static block queries the package manager through AppContext,
 * so the application context must exist before this class is first touched.
 */
package app.util3;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.base.AppContext;

import java.util.HashMap;

public final class PackageNameUtil {
    public static final String deskClockPackage;

    private static final String contactsPackage;
    private static final String calendarPackage;
    private static final String emailPackage;
    private static final String notepadPackage;
    private static final String galleryPackage;
    private static final String soundRecorderPackage;
    private static final String calculatorPackage;
    private static final String musicPackage;
    private static final HashMap<String, String> replacementMap;

    static {
        // The vendor clock package is used when installed, otherwise the platform clock package.
        deskClockPackage = !isPackageInstalled("com.huawei.deskclock") ? "com.android.deskclock" : "com.huawei.deskclock";
        // Contacts, calendar, email and notepad come from system properties, each defaulting to
        // its platform package name.
        contactsPackage = SystemPropertiesEx.get("ro.packagename.contacts", "com.android.contacts");
        calendarPackage = SystemPropertiesEx.get("ro.packagename.calendar", "com.android.calendar");
        emailPackage = SystemPropertiesEx.get("ro.packagename.email", "com.android.email");
        notepadPackage = SystemPropertiesEx.get("ro.packagename.notepad", "com.example.android.notepad");
        galleryPackage = !isPackageInstalled("com.huawei.photos") ? "com.android.gallery3d" : "com.huawei.photos";
        soundRecorderPackage = !isPackageInstalled("com.huawei.soundrecorder") ? "com.android.soundrecorder" : "com.huawei.soundrecorder";
        calculatorPackage = !isPackageInstalled("com.huawei.calculator") ? "com.android.calculator2" : "com.huawei.calculator";
        musicPackage = !isPackageInstalled("com.huawei.music") ? "com.android.mediacenter" : "com.huawei.music";

        //替换替容器
        replacementMap = new HashMap<String, String>(9) {{
            if (!"com.android.soundrecorder".equals(getSoundRecorderPackage())) {
                put("com.android.soundrecorder", getSoundRecorderPackage());
            }

            if (!"com.android.contacts".equals(getContactsPackage())) {
                put("com.android.contacts", getContactsPackage());
            }

            if (!"com.android.calendar".equals(getCalendarPackage())) {
                put("com.android.calendar", getCalendarPackage());
            }

            if (!"com.android.email".equals(getEmailPackage())) {
                put("com.android.email", getEmailPackage());
            }

            if (!"com.example.android.notepad".equals(getNotepadPackage())) {
                put("com.example.android.notepad", getNotepadPackage());
            }

            if (!"com.android.deskclock".equals(deskClockPackage)) {
                put("com.android.deskclock", deskClockPackage);
            }

            if (!"com.android.calculator2".equals(getCalculatorPackage())) {
                put("com.android.calculator2", getCalculatorPackage());
            }

            if (!"com.android.gallery3d".equals(getGalleryPackage())) {
                put("com.android.gallery3d", getGalleryPackage());
            }

            if (!"com.android.mediacenter".equals(getMusicPackage())) {
                put("com.android.mediacenter", getMusicPackage());
            }

            if (!"com.huawei.soundrecorder".equals(getSoundRecorderPackage())) {
                put("com.huawei.soundrecorder", getSoundRecorderPackage());
            }

            if (!"com.huawei.photos".equals(getGalleryPackage())) {
                put("com.huawei.photos", getGalleryPackage());
            }

            if (!"com.huawei.deskclock".equals(deskClockPackage)) {
                put("com.huawei.deskclock", deskClockPackage);
            }

            if (!"com.huawei.calculator".equals(getCalculatorPackage())) {
                put("com.huawei.calculator", getCalculatorPackage());
            }
            if (!"com.huawei.music".equals(getMusicPackage())) {
                put("com.huawei.music", getMusicPackage());
            }
        }};
    }

    /**
     * A missing package throws NameNotFoundException, which is logged and reported as false;
     * called from the static block during class load.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("PackageNameUtil", "packageName null");
            return false;
        }

        try {
            PackageManager packageManager = AppContext.getAppContext().getPackageManager();
            if (packageManager == null) {
                DraleRiaLog.warn("PackageNameUtil", "package manager null");
                return false;
            }
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("PackageNameUtil", packageName + " is not installed!");
            return false;
        }
    }

    /**
     * Names without a mapping come back unchanged; null or empty input returns an empty string.
     */
    public static String getReplacementPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        return replacementMap.getOrDefault(packageName, packageName);
    }

    /**
     * Falls back to the given name when its replacement is not installed, without checking the
     * given name; e.g. a contacts name mapped to an absent package returns the original name.
     */
    public static String getAvailablePackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        String packageNameLocal = replacementMap.getOrDefault(packageName, packageName);
        if (isPackageAvailable(packageNameLocal)) {
            return packageNameLocal;
        }
        return packageName;
    }

    /**
     * True only when the package manager returns a PackageInfo for the name; a missing package or
     * a null info both give false.
     */
    private static boolean isApplicationExist(String packageName, int flags) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("PackageNameUtil", "isApplicationExist::packageName null");
            return false;
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("PackageNameUtil", "isApplicationExist::packageManager is null");
            return false;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (packageInfo == null) {
            DraleRiaLog.warn("PackageNameUtil", "isApplicationExist::package info is null " + packageName);
            return false;
        }
        return true;
    }

    static String getSoundRecorderPackage() {
        return soundRecorderPackage;
    }

    static String getContactsPackage() {
        return contactsPackage;
    }

    static String getCalendarPackage() {
        return calendarPackage;
    }

    static String getEmailPackage() {
        return emailPackage;
    }

    static String getNotepadPackage() {
        return notepadPackage;
    }

    static String getCalculatorPackage() {
        return calculatorPackage;
    }

    static String getGalleryPackage() {
        return galleryPackage;
    }

    static String getMusicPackage() {
        return musicPackage;
    }


    public static boolean isApplicationInstalled(String packageName) {
        // Passes the signing-info flags, but the result still depends only on whether the package
        // is found.
        return isApplicationExist(packageName, PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES);
    }

    public static boolean isPackageAvailable(String packageName) {
        // flag is 0, meaning find only in installed package list in the system
        return isApplicationExist(packageName, 0);
    }
}
