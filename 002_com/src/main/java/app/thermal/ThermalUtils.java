/*
 * Decides whether the device uses the eight-level thermal scheme and loads default limits from an
 * asset XML. A system property set to 8 selects the eight-level scheme outright. Otherwise both a
 * matching model prefix and a product version at or above a resource minimum are required.
 */
package app.thermal;

import android.os.Build;
import android.util.Xml;

import app.util3.DraleRiaLog;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ThermalUtils {
    /**
     * Read from resources when the class loads, so the application context must exist by then.
     */
    private static final String minProductVersion = CarApplication.getAppContext().getString(R.string.min_product_version);

    // 逐段比较版本号，缺失的段按0处理
    private static int compareVersion(String pVer, String cVer) throws NumberFormatException {
        // Example: "10.2" vs "10.10" gives -1 because 2 < 10, and "10.1" vs "10.1.0" gives 0. A
        // non-numeric segment throws NumberFormatException.
        String[] vers1 = pVer.split("\\.");
        String[] vers2 = cVer.split("\\.");
        for (int i = 0; i < vers1.length || i < vers2.length; i++) {
            int segment1 = 0;
            if (i < vers1.length) {
                segment1 = Integer.parseInt(vers1[i]);
            }

            int segment2 = 0;
            if (i < vers2.length) {
                segment2 = Integer.parseInt(vers2[i]);
            }

            if (segment1 > segment2) {
                return 1;
            } else if (segment1 < segment2) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 是否支持8档控制策略
     * @return  true:支持
     */
    public static boolean isEightLevelDevice() {
        if (SystemPropertiesEx.getInt("hw_mc.thermal.bg_ctrl_type_for_photos", 0) == 8) {
            return true;
        }

        String model = Build.MODEL;
        if (model == null || model.isEmpty()) {
            return false;
        }

        boolean isSupportedModel = model.startsWith("BAL") || model.startsWith("QTZ");
        return isSupportedModel && isProductVersionSupported();
    }

    private static boolean isProductVersionSupported() {
        String productVersion = SystemPropertiesEx.get("ro.comp.hl.product_base_version.real", "");
        if (productVersion == null || productVersion.isEmpty()) {
            return false;
        }

        // The version is the second space-separated word with anything from the first "(" removed,
        // so "base 11.0.1(x)" compares as "11.0.1". Fewer than two words means unsupported.
        String[] s = productVersion.split(" ");
        if (s.length < 2) {
            return false;
        }

        productVersion = s[1].contains("(") ? s[1].substring(0, s[1].indexOf("(")) : s[1];

        try {
            int i = compareVersion(productVersion, minProductVersion);
            return i >= 0;
        } catch (NumberFormatException e) {
            DraleRiaLog.error("ThermalUtils ", "compare version with exception");
            return false;
        }
    }

    static Map<String, Integer> loadDefaultLimits() {
        // try-with-resources closes the asset stream. Any read, parse or number error yields an
        // empty map, which leaves getLimit with -1 for every tag the config does not supply.
        try (InputStream inputStream = CarApplication.getAppContext().getAssets().open("DraleRia_thermal_control_default_limit.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            return parseDefaultLimits(parser);
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            DraleRiaLog.error("ThermalUtils ", "loadDefaultLimit fail");
            return new HashMap<>(0);
        }
    }

    private static Map<String, Integer> parseDefaultLimits(XmlPullParser parser)
            throws XmlPullParserException, IOException, NumberFormatException {
        Map<String, Integer> defaultLimits = new HashMap<>(0);
        // Each defaultlimit start tag adds its tag attribute as key and its limit as value. A
        // later duplicate key overwrites the earlier one, and other elements are ignored.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            if (eventType != XmlPullParser.START_TAG) {
                eventType = parser.next();
                continue;
            }

            if ("defaultlimit".equals(tag)) {
                String key = parser.getAttributeValue(null, "tag");
                // A non-integer limit throws, which discards every entry parsed so far.
                int limit = Integer.parseInt(parser.getAttributeValue(null, "limit"));
                defaultLimits.put(key, limit);
            }
            eventType = parser.next();
        }

        return defaultLimits;
    }
}
