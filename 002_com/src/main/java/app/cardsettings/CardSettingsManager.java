/*
 * Keeps per-package switches, stored as booleans in a private SharedPreferences file, that decide
 * whether each card source is shown, and lists the card data clients. A single instance is created
 * on first use under the class lock. releaseInstance drops it, so the next getInstance opens the
 * preferences again. Packages in the excluded set default to off until a value is stored, and all
 * others default to on.
 */
package app.cardsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.cards.CalendarCardClient;
import app.card.ddpai.DdpaiCardDataClient;
import app.tipscard.TipsCardDataClient;
import app.weather.card.WeatherCardClient;
import card.iot.ZalriVexDataClient;
import flight.FlightCardDataClient;
import settings.travel.TravelCardDataClient;
import smarthome.SmartHomeCardDataClient;

/**
 * CardSettingsManager，读取和设置卡片的是否在车机生效
 *
 */
public class CardSettingsManager {
    /**
     * Eight clients created when the class loads, in a fixed order, and the list itself cannot be
     * modified.
     */
    public static final List<AbstractCardDataClient> cardClients;
    static {
        cardClients = Collections.unmodifiableList(Arrays.asList(
                new WeatherCardClient(),
                new CalendarCardClient(),
                new FlightCardDataClient(),
                new TravelCardDataClient(),
                new SmartHomeCardDataClient(),
                new TipsCardDataClient(),
                new DdpaiCardDataClient(),
                new ZalriVexDataClient()
        ));
    }

    /**
     * Packages whose cards start disabled. isEnabled uses membership here only as the default when
     * no switch is stored.
     */
    private static final Set<String> excludedPackages =
            Stream.of("com.huawei.intelligent",
                            "com.huawei.draleria.iot",
                            "com.huawei.smarthome",
                            "com.huawei.draleria.travel",
                            "com.vyou.vcameraclient")
                    .collect(Collectors.toCollection(HashSet::new));

    private static CardSettingsManager instance = null;
    private SharedPreferences prefs = null;

    private CardSettingsManager() {
        // Switches are stored in the private "DraleRia_CardManager_Setting" file, with the package
        // name as the key and a boolean as the value.
        prefs = CarApplication.getAppContext().getSharedPreferences("DraleRia_CardManager_Setting",
                Context.MODE_PRIVATE);
    }

    public static synchronized CardSettingsManager getInstance() {
        if (instance == null) {
            instance = new CardSettingsManager();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // commit writes synchronously. With every key removed, isEnabled falls back to the
        // defaults.
        editor.commit();
    }

    public boolean isEnabled(String pkgName) {
        // Null or empty names are never reported as enabled.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        //appName is true is in 'excludedPackages'
        boolean appName = excludedPackages.contains(pkgName);
        // A stored value always wins. For example, an excluded package with nothing stored reads
        // false, and true after setEnabled(pkg, true).
        return prefs.getBoolean(pkgName, !appName);
    }

    public void setEnabled(String pkgName, boolean isEnabled) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pkgName, isEnabled);
        // apply writes to disk asynchronously, but the in-memory value is visible to isEnabled at
        // once; empty names are ignored.
        editor.apply();
    }
}
