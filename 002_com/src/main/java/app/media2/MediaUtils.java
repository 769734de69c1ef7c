package app.media2;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.ArrayList;
import java.util.Arrays;
import com.huawei.hicar.common.CommonUtil;

/**
 * Util class for Media function
 */
public class MediaUtils {
    private static final String TAG = "MediaUtils ";

    private static final String MOBILE_DEFAULT_MEDIA = "mobile_default_media";

    /**
     * Get default value of packageName, getMusicPkgName() if it's not stored or invalid
     * 获取默认的音源应用，如果未存储或者没有应用对应activity，返回getMusicPkgName()
     *
     * @return default media packageName
     */
    public static String getDefaultMediaPackage() {
        String musicPackage = CommonUtil.getMusicPkgName();
        // Falls back to the music package when nothing is stored.
        String storedValue = DraleRiaSettings.getInstance().getString(MOBILE_DEFAULT_MEDIA, musicPackage);

        // The stored package counts only while it still has a launcher activity. For example,
        // after it is uninstalled, the music package is returned.
        return CommonUtil.hasLauncherActivityExists(storedValue) ? storedValue : musicPackage;
    }

    /**
     * Set default media packageName
     *
     * @param packageName packageName
     */
    public static void setDefaultMediaPackage(String packageName) {
        // Empty names and one fixed package are rejected and never overwrite the stored value.
        if (TextUtils.isEmpty(packageName) || "com.tencent.qqmusiccar".equals(packageName)) {
            DraleRiaLog.w(TAG, "setMobileDefaultMedia, packageName is null");
            return;
        }
        ArrayList<String> filter = new ArrayList<>(
                Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(R.array.mobile_media_filter)));
        // Filtered packages are not stored, so the previous default remains.
        if (filter.contains(packageName)) {
            DraleRiaLog.i(TAG, "setMobileDefaultMedia, filter: " + packageName);
        } else {
            DraleRiaSettings.getInstance().putString(MOBILE_DEFAULT_MEDIA, packageName);
        }
    }

    /**
     * Get stored media packageName, raw stored value
     *
     * @return media packageName, empty String if none is stored
     */
    public static String getStoredMediaPackage() {
        // Raw value without the launcher check, or an empty string when nothing is stored.
        return DraleRiaSettings.getInstance().getString(MOBILE_DEFAULT_MEDIA, "");
    }
}
