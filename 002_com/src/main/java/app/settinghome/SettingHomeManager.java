/*
 * Builds the settings home list from the asset DraleRia_settinghome.xml. loadActions clears a
 * shared list, pull-parses head and item elements into AbsSettingHomeAction objects, and writes
 * text child values into the most recently added entry. Each item's XML visibility may be forced
 * to GONE by a feature check chosen by its key, and its handler comes from a static key map.
 * markFirstItems then hides items under hidden headers, drops entries that are not visible or have
 * no handler, removes headers with nothing under them, and flags the first item under each header.
 * The same list instance is returned on every load and lives in a lazily created singleton until
 * release.
 */
package app.settinghome;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import app.cardata.CarDataChannelManager;
import app.cardata.share.InCallMetaDataAuthManager;
import app.fullduplex.FullDuplexConfigManager;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.settings.app.CarCallMetadataAuthActivity;
import com.huawei.draleria.settings.app.CarSettingAiVoiceActivity;
import com.huawei.draleria.settings.app.CarSettingLauncherActivity;
import com.huawei.draleria.settings.app.CarSettingMapCardAppActivity;
import com.huawei.draleria.settings.app.CarSettingNavigationBarActivity;
import com.huawei.draleria.settings.app.CarSettingNavigationHoppingActivity;
import com.huawei.draleria.settings.app.CarSettingThemeModeActivity;
import com.huawei.draleria.settings.app.SetAddressActivity;
import com.huawei.draleria.settings.carsetting.cardmanager.CardManagerSettingActivity;
import com.huawei.draleria.settings.carsetting.home.action.AbsSettingHomeAction;
import com.huawei.draleria.settings.carsetting.home.action.ActionType;
import com.huawei.draleria.settings.carsetting.home.action.ActivityAction;
import com.huawei.draleria.settings.carsetting.home.action.ActivityResultAction;
import com.huawei.draleria.settings.carsetting.home.action.SwitchAction;

import app.exception.CarChannelNotFoundException;

import proxy.DeviceAiProxy;
import proxy.PerceptionProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车辆设置主界面数据加载
 *
 */
public class SettingHomeManager {
    /**
     * Created lazily by getInstance and cleared by release; both methods are synchronized on the
     * class.
     */
    private static SettingHomeManager instance;
    private static final String TAG = "SettingHomeManager ";

    /**
     * Maps XML item keys to the handler passed to setCommonData; "lyric_switch" and
     * "setting_cruise_mode_title" map to their own key, not a class name, and a key missing here
     * passes null.
     */
    private static final Map<String, String> activityClassNames = new HashMap<>(10);
    /**
     * Shared result list that loadActions returns directly, so callers hold the same instance that
     * the next load clears and refills.
     */
    private final List<AbsSettingHomeAction> actions = new ArrayList<>(10);

    static {
        activityClassNames.put("launcher_setting", CarSettingLauncherActivity.class.getName());
        activityClassNames.put("card_manager_center",
                CardManagerSettingActivity.class.getName());
        activityClassNames.put("theme_display_mode",
                CarSettingThemeModeActivity.class.getName());
        activityClassNames.put("map_card_app_setting",
                CarSettingMapCardAppActivity.class.getName());
        activityClassNames.put("memo_address_setting", SetAddressActivity.class.getName());
        activityClassNames.put("navigation_hopping_title",
                CarSettingNavigationHoppingActivity.class.getName());
        activityClassNames.put("smart_voice_title",
                CarSettingAiVoiceActivity.class.getName());
        activityClassNames.put("lyric_switch", "lyric_switch");
        activityClassNames.put("setting_cruise_mode_title", "setting_cruise_mode_title");
        activityClassNames.put("incall_data_permission_setting",
                CarCallMetadataAuthActivity.class.getName());
        activityClassNames.put("dock_visibility_status",
                CarSettingNavigationBarActivity.class.getName());
    }

    private SettingHomeManager() {}

    /**
     * 是否隐藏通话数据权限设置项
     *
     * @return true表示隐藏，否则false
     */
    private boolean shouldHideIncallPermission() {
        // Hidden when no metadata operator is available or the channel lookup throws; shown if the
        // auth manager allows the category or the operator needs call metadata.
        try {
            IMetaDataAbilityOper metaDataOper = CarDataChannelManager.getInstance().getMetaDataAbilityOper();
            if (metaDataOper == null) return true;
            return !InCallMetaDataAuthManager.getInstance().canShowSettingCategory() && !metaDataOper.isNeedCallMetaData();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get metaDataAbilityOper CarChannelNotFoundException");
        }
        return true;
    }

    private boolean isItemVisible(String headerTextTag, int visibility) {
        // The result becomes the item's isFirst flag: with at most one entry, or right after a
        // head tag, it is true unless the item is GONE.
        if (hasNoActions()) return visibility != View.GONE;
        if (!TextUtils.isEmpty(headerTextTag) && "head".equals(headerTextTag)) return visibility != View.GONE;
        int size = this.actions.size();
        // Scans indices size-2 down to 0, because the predecessor is taken before use; e.g. [head,
        // itemA] with preTag "sub_text" checks only index 0, finds the header and returns false.
        for (int i = size - 1; i >= 1;) {
            AbsSettingHomeAction action = this.actions.get(--i);
            if (action.isHeader() || action.isFirst()) return false;
        }
        return visibility != View.GONE;
    }

    /**
     * 解析读取的xml中item的visibility
     *
     * @param key item的key
     * @param visibility 读取到的xml中visibility的初始值
     * @return 解析之后的visibility
     */
    private int resolveVisibility(String key, int visibility) {
        // Visibility is only ever lowered: a listed key turns the XML value into GONE when its
        // check fails, and empty or unknown keys keep the XML value.
        if (TextUtils.isEmpty(key)) return visibility;
        switch (key) {
            case "launcher_setting":
                if (!MapFreeFormCardManager.getInstance().isFloatFeatureOn()) visibility = View.GONE;
                break;
            case "smart_voice_title":
                if (!isVoiceSupported()) visibility = View.GONE;
                break;
            case "memo_address_setting":
                if (!CommonWrapperUtil.isHiVoiceAvailable() || CommonWrapperUtil.isOlderRom()) visibility = View.GONE;
                break;
            case "incall_data_permission_setting":
                if (shouldHideIncallPermission()) visibility = View.GONE;
                break;
            case "navigation_hopping_title":
                Optional<String> carModeId = ConnectionManager.getInstance().getCarModeId();
                // A missing car mode id is checked as an empty string.
                if (!PerceptionProxy.getInstance().isAllowNavigationHopping(carModeId.orElse(""))) {
                    visibility = View.GONE;
                }
                break;
            case "map_card_app_setting":
                if (MapCardPositionMgr.getInstance().isPositionLeft()) visibility = View.GONE;
                break;
            case "dock_visibility_status":
                if (!CommonUtil.isIntegrationMode()) visibility = View.GONE;
                break;
            default:
                break;
        }
        return visibility;
    }

    private AbsSettingHomeAction createAction(String actionType) {
        // Any type other than SWITCH or ACTIVITY_RESULT yields a plain ActivityAction.
        ActionType type = ActionType.getType(actionType);
        if (type == ActionType.SWITCH) return new SwitchAction();
        if (type == ActionType.ACTIVITY_RESULT) return new ActivityResultAction();
        return new ActivityAction();
    }

    /**
     * 获取单例对象
     *
     * @return SettingHomeManager 单例
     */
    public static synchronized SettingHomeManager getInstance() {
        if (instance == null) instance = new SettingHomeManager();
        return instance;
    }

    /**
     * 字符串转整数，出异常返回0
     *
     * @param str 字符串
     * @return int 返回转换后的结果
     */
    private int parseIntOrZero(String str) {
        // Empty or non-numeric text gives 0, e.g. "abc" gives 0; for the visible attribute that
        // equals View.VISIBLE, so an item without it is shown.
        if (TextUtils.isEmpty(str)) return 0;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 判断输入的Tag是否是文本
     *
     * @param tagName Tag名称
     * @return 是否为文本Tag, true 是文本, false 不是文本
     */
    private boolean isTextTag(String tagName) {
        // These four child tags carry values for the most recent entry rather than creating one.
        if ("main_text".equals(tagName) || "sub_text".equals(tagName) || "reportType".equals(tagName)) return true;
        return "reportDetail".equals(tagName);
    }

    private boolean isVoiceSupported() {
        // Voice counts as supported when the AI engine and plugin download are both available, or
        // when full duplex is available on its own.
        return (DeviceAiProxy.getInstance().isSupportAiEngine()
                        && DeviceAiProxy.getInstance().isSupportPluginDownload(false, false))
                || FullDuplexConfigManager.getInstance().isFullDuplexAvailable();
    }

    /**
     * Marks any entry that is not VISIBLE (INVISIBLE too), and any non-header without a handle
     * class, for removal; null entries are kept here and skipped by the later loops.
     */
    private static boolean isRemovable(AbsSettingHomeAction action) {
        return action != null
                && (action.getVisibility() != View.VISIBLE
                || (!action.isHeader() && TextUtils.isEmpty(action.getHandleClass())));
    }

    private void parseActions(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        // Only START_TAG events are handled; preTag holds the previous start tag name, so an item
        // can tell whether it comes right after a head.
        int eventType = parser.next();
        String currentTag = null;
        String preTag = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType != XmlPullParser.START_TAG) {
                eventType = parser.next();
                continue;
            }
            currentTag = parser.getName();
            if (TextUtils.isEmpty(currentTag)) {
                preTag = currentTag;
                eventType = parser.next();
                continue;
            }
            // 如果当前tag为文本，preTag对应的配置还未找到，则继续找，直到找到对应的tag
            if (isTextTag(currentTag) && hasNoActions()) {
                preTag = currentTag;
                eventType = parser.next();
                continue;
            }
            switch (currentTag) {
                case "head": // 标题
                    String header = resolveString(context, parser.getAttributeValue(null, "title"));
                    int headerVis = parseIntOrZero(parser.getAttributeValue(null, "visible"));

                    // Headers are ActivityActions built with the header flag, and their visibility
                    // is the raw XML value, not passed through resolveVisibility.
                    ActivityAction action = new ActivityAction(true, header, headerVis);
                    actions.add(action);
                    break;
                case "item": // 内容项
                    String key = parser.getAttributeValue(null, "key");
                    // Visibility is resolved and isItemVisible runs before this item is added, so
                    // that scan never sees it.
                    int visibility = resolveVisibility(key, parseIntOrZero(parser.getAttributeValue(null, "visible")));
                    boolean isFirst = isItemVisible(preTag, visibility);
                    AbsSettingHomeAction item = createAction(parser.getAttributeValue(null, "type"));
                    item.setCommonData(key, isFirst, visibility, activityClassNames.get(key));
                    actions.add(item);
                    break;
                case "main_text": // 内容主标题
                    // Text values always go to the last added entry, whether it is a head or an
                    // item.
                    AbsSettingHomeAction abstractAction = actions.get(actions.size() - 1);
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the next() below moves past it.
                    abstractAction.setTitle(resolveString(context, parser.nextText()));
                    break;
                case "sub_text": // 内容副标题
                    AbsSettingHomeAction lastAction = actions.get(actions.size() - 1);
                    lastAction.setContent(resolveString(context, parser.nextText()));
                    break;
                case "reportType": // 内容上报类型
                    AbsSettingHomeAction settingAction = actions.get(actions.size() - 1);
                    settingAction.setReportType(parseIntOrZero(parser.nextText()));
                    break;
                case "reportDetail": // 内容上报明细
                    AbsSettingHomeAction lastActionItem = actions.get(actions.size() - 1);
                    lastActionItem.setReportDetail(parseIntOrZero(parser.nextText()));
                    break;
                default:
            }
            eventType = parser.next();
            // preTag is updated after every handled start tag, including unknown ones.
            preTag = currentTag;
        }
    }

    /**
     * 释放动作请求
     */
    public static synchronized void release() {
        // Clears the shared list before dropping the singleton, so a list a caller got from
        // loadActions becomes empty too.
        if (instance == null) return;
        instance.clearActions();
        instance = null;
    }

    /**
     * 加载数据
     *
     * @param context 上下文
     * @return 列表数据
     */
    public List<AbsSettingHomeAction> loadActions(Context context) {
        // With a null context the current list is returned unchanged and not reloaded.
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            return actions;
        }
        clearActions();

        // try-with-resources closes the asset stream; on a parse or read error, entries added
        // before the failure are kept and still go through markFirstItems.
        try (InputStream is = context.getAssets().open("DraleRia_settinghome.xml")) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding itself.
            xmlPullParser.setInput(is, null);
            parseActions(context, xmlPullParser);
        } catch (XmlPullParserException | IOException e) {
            DraleRiaLog.error(TAG, "loadSupportedCars fail : " + e.getMessage());
        }
        markFirstItems(actions);
        return actions;
    }

    /**
     * 根据资源名称获取字符串资源
     *
     * @param context Context 上下文
     * @param id 资源名称
     * @return 返回资源对应的字符串信息
     */
    public String resolveString(Context context, String id) {
        // Treats id as a string resource name in this package; an unknown name returns the name
        // itself, so plain text in the XML passes through, while an empty id or a null context
        // gives "".
        if (context == null || TextUtils.isEmpty(id)) return "";
        int resId = context.getResources().getIdentifier(id, "string", context.getPackageName());
        if (resId == 0) return id;
        try {
            if (resId == R.string.interconnect_set_driver_seat_sitdown_alarm_seat_leave_time) {
                // This one resource is formatted with the argument 30.
                return context.getResources().getString(resId, 30);
            }
            return context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * 标记标题下需要显示分割线的item
     *
     * @param settingHomeActions 所有的item
     */
    void markFirstItems(List<AbsSettingHomeAction> settingHomeActions) {
        if (CommonUtil.isCollectionEmpty(settingHomeActions)) {
            DraleRiaLog.warn(TAG, "settingHomeActions is empty");
            return;
        }
        int size = settingHomeActions.size();
        AbsSettingHomeAction previous = null;
        AbsSettingHomeAction preHeader = null;
        // 标题不可见时，将其下的内容项都设置为不可见
        for (int i = 0; i < size; ++i) {
            AbsSettingHomeAction action = settingHomeActions.get(i);
            if (action == null) continue;
            if (action.isHeader()) {
                preHeader = action.getVisibility() == View.GONE ? action : null;
            } else if (preHeader != null) {
                action.setVisibility(View.GONE);
            }
        }
        // 再去删除冗余的，不需要展示的
        settingHomeActions.removeIf(action -> isRemovable(action));

        // Collects headers with nothing under them: a header in last place, or a header directly
        // followed by another header; they are removed after the loop so indices stay valid during
        // the scan.
        List<AbsSettingHomeAction> controversialActions = new ArrayList<>(settingHomeActions.size());
        for (int i = 0, realLen = settingHomeActions.size(); i < realLen; ++i) {
            AbsSettingHomeAction action = settingHomeActions.get(i);
            if (action == null) continue;
            if (action.isHeader()) {
                // E.g. [H1, H2, a, H3] collects H1 and H3, flags a as first, and leaves [H2, a].
                if (i == realLen - 1) controversialActions.add(action);
                if (previous != null && previous.isHeader()) controversialActions.add(previous);
            } else if (previous != null && previous.isHeader()) {
                // The item right after a header is flagged first; this pass only sets the flag to
                // true and never clears it.
                action.setFirst(true);
            }
            previous = action;
        }
        settingHomeActions.removeAll(controversialActions);
        controversialActions.clear();
    }

    /**
     * True for zero or one entry; it guards both text tags and isItemVisible.
     */
    private boolean hasNoActions() {
        return this.actions.size() <= 1;
    }

    /**
     * 清除数据
     */
    public void clearActions() {
        actions.clear();
    }
}
