/*
 * Keeps an ordered map from package name to display name for apps supported in the driving
 * session, filled from a bundled XML asset and then from a whitelist. loadAsync runs the loading
 * on TaskExecutor, putting the XML entries first and the whitelist entries second. A package found
 * in both therefore ends with the whitelist's name but keeps its first position in the map.
 * getSupportedApps hands out the live map, which release clears before dropping the singleton.
 */
package mobile.app;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;

import app.constants.AppConstants;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class SupportedAppManager {
    private static SupportedAppManager instance;

    /**
     * Read once at class load from a system property, with a default package when the property is
     * unset.
     */
    private static final String contactsPackage =
            SystemPropertiesEx.get("ro.packagename.contacts",
                    "com.android.contacts");

    /**
     * An XML entry whose name equals this string gets its package replaced by contactsPackage.
     */
    private static final String contactsAppName = VoiceStringUtil.getString2(R.string.contacts);

    /**
     * LinkedHashMap keeps the insertion order of entries; putting an existing key again replaces
     * its name without moving it.
     */
    private volatile Map<String, String> supportedApps = new LinkedHashMap<>(10);

    private SupportedAppManager() {
    }

    private void loadSpecialApps() {
        // load special third apps
        List<BlockAndWhiteListInfo.AppInfo> specialAppInfoList = HagBlockWhiteManager.getInstance()
                .getWhiteList();
        // An empty whitelist only logs; the entries already loaded from the XML stay.
        if (specialAppInfoList.isEmpty()) {
            DraleRiaLog.warn("SupportedAppManager ", "specialAppInfoList IS EMPTY");
            return;
        }
        for (BlockAndWhiteListInfo.AppInfo info : specialAppInfoList) {
            if (info == null) {
                continue;
            }
            supportedApps.put(info.getPkgName(), info.getAppName());
        }
    }

    private void parseAppEntry(XmlPullParser xmlPullParser) {
        String appName = xmlPullParser.getAttributeValue(null, "name");
        String packageName = xmlPullParser.getAttributeValue(null, "package");
        // Entries missing either attribute, or with an empty one, are skipped.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(packageName)) {
            return;
        }

        if (appName.equals(contactsAppName)) {
            packageName = contactsPackage;
        }
        // Another package rewrite: this package name is replaced by the constant from AppConstants
        // before it is stored.
        if (packageName.equals("com.huawei.android.tips")) {
            packageName = AppConstants.HW_USER_TIPS_PACKAGE;
        }
        supportedApps.put(packageName, appName);
    }

    /**
     * Lazily created under the class lock; after release a later call makes a new, empty instance.
     */
    public static synchronized SupportedAppManager getInstance() {
        if (instance == null) {
            instance = new SupportedAppManager();
        }
        return instance;
    }

    private void loadSupportedApps() {
        // The XML is parsed before the whitelist is merged, which decides which name wins when a
        // package appears in both.
        parseSupportedAppList();
        loadSpecialApps();
    }

    private void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        // Walks every parser event until the end of the document; only start tags named "app" are
        // handled, and nesting is ignored.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG
                    && "app".equals(parser.getName())) {
                parseAppEntry(parser);
            }
            eventType = parser.next();
        }
    }

    private void parseSupportedAppList() {
        DraleRiaLog.info("SupportedAppManager ", "parse supported app begin");
        InputStream inputStream = null;
        try {
            // Parse errors and I/O errors are only logged. Any entries put before the failure stay
            // in the map, and the stream is closed in finally.
            inputStream = CarApplication.getAppContext().getAssets().open(
                    "Draleria_supportedapplist.xml");
            XmlPullParser xmlPullParser = Xml.newPullParser();
            if (xmlPullParser == null) {
                DraleRiaLog.warn("SupportedAppManager ", "xmlPullParser is null");
                return;
            }
            xmlPullParser.setInput(inputStream, null);
            parseXml(xmlPullParser);
        } catch (XmlPullParserException e) {
            DraleRiaLog.error("SupportedAppManager ", "parseSupportedApp error XmlPullParserException");
        } catch (IOException e) {
            DraleRiaLog.error("SupportedAppManager ", "parseSupportedApp error IOException");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DraleRiaLog.error("SupportedAppManager ", "IOException");
                }
            }
        }
    }

    public synchronized static void release() {
        if (instance != null) {
            // Clears the map before the instance is dropped, so code still holding the map from
            // getSupportedApps sees it empty.
            instance.clearApps();
            instance = null;
        }
    }

    private void clearApps() {
        supportedApps.clear();
    }

    public Map<String, String> getSupportedApps() {
        // Returns the live map, not a copy, so callers see later loads and clears.
        return supportedApps;
    }

    public void loadAsync() {
        // Returns at once; the map fills on the executor thread, so a read right after this call
        // may see it partly filled or empty.
        TaskExecutor.getInstance().execute(this::loadSupportedApps);
    }
}
