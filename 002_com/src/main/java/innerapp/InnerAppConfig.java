package innerapp;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.huawei.draleria.base.AppContext;

import app.util3.DraleRiaLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The apps that this app holds itself (weather, travel, app gallery, gallery, settings, more apps): the package name
 * that each is known by on the car, and the activity that shows it.
 */
public final class InnerAppConfig {
    /**
     * Activity class name of each inner app to the package name that the inner app stands under.
     */
    public static final Map<String, String> PackageAliasMap;

    /**
     * 内置应用的包名
     */
    public static final Set<String> innerAppPackages;

    /**
     * 内置应用的Activity类名
     */
    public static final Set<String> INNER_ACTIVITY_NAMES;

    private static final String TAG = "InnerAppConfig ";

    private static final String GALLERY_ACTIVITY = "com.huawei.draleria.externalapps.gallery.ui.GalleryHomeActivity";

    static {
        Map<String, String> aliases = new HashMap<>();
        aliases.put("com.huawei.draleria.externalapps.weather.WeatherDetailActivity", "com.huawei.draleria.weather");
        aliases.put("com.huawei.draleria.externalapps.travel.life.view.TravelHomeActivity",
                "com.huawei.draleria.travel");
        aliases.put("com.huawei.draleria.externalapps.appgallery.AppGalleryActivity",
                "com.huawei.draleria.appgallery");
        aliases.put(GALLERY_ACTIVITY, "com.huawei.draleria.gallery");
        aliases.put("com.huawei.draleria.settings.carsetting.home.SettingHomeActivity",
                "com.huawei.draleria.settings");
        aliases.put("com.huawei.draleria.externalapps.moreapp.ui.MoreAppListActivity",
                "com.huawei.draleria.moreapp");
        PackageAliasMap = Collections.unmodifiableMap(aliases);
        innerAppPackages = Collections.unmodifiableSet(new HashSet<>(aliases.values()));
        INNER_ACTIVITY_NAMES = Collections.unmodifiableSet(new HashSet<>(aliases.keySet()));
    }

    private InnerAppConfig() {
    }

    /**
     * 图库是否可用: the gallery's activity is in this app and not disabled.
     *
     * @return true if the gallery can be shown
     */
    public static boolean isGalleryEnabled() {
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        ComponentName gallery = new ComponentName(AppContext.getAppContext(), GALLERY_ACTIVITY);
        try {
            return packageManager.getComponentEnabledSetting(gallery)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (IllegalArgumentException e) {
            DraleRiaLog.warn(TAG, "no gallery activity");
            return false;
        }
    }
}
