/*
 * Shows the split-screen app icons in a grid under a title bar, with a settings button that opens
 * a popup menu. The icon list is loaded from PhoneWhiteConfigManager on a worker thread, copied
 * into appInfoList, and then handed to iconAppLayout on the main thread. Package add and remove
 * callbacks update the icon database on the background handler and push the re-read list to the
 * layout. An EventBus ValueBean with value 1 saves the layout's current icon order through
 * IconAppDbHelper, and value 0 reloads the list. The app-change and theme callbacks are registered
 * in onCreate, the event bus in initViews, and all three are removed in onDestroy.
 */
package app.iconmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.theme.ThemeManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.settings.ISettingsMenuController;
import com.huawei.draleria.mobile.split.SplitWindowActivity;
import com.huawei.draleria.mobile.split.icon.IconAppDbHelper;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.draleria.mobile.split.icon.adapter.PopupMenuAdapter;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;
import com.huawei.draleria.mobile.split.icon.view.IconAppLayoutView;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwspinner.widget.HwListPopupWindow;

import app.mobile.PhoneWallpaperHelper;

import app.wallpaper.TextColorStyle;

import app.display3.DensityUtils;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import drivemode.ValueBean;
import drivemode.NameBean;

import app.display4.ScreenUtils;

import app.router.UiHelper;

import app.shortcut.ShortcutUtils;

import app.display6.DisplayMetricsUtils;

import drivemode2.DriveModeContext;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;

/**
 * Fragment showing the app icon menu with a settings popup.
 */
public class IconAppFragment extends Fragment
        implements LauncherAppsCompat.OnAppsChangedCallbackCompat, ThemeCallBack {

    private static final String TAG = "IconAppFragment ";

    /**
     * Copy-on-write, so the worker-thread clear and addAll in initListData cannot break iteration
     * in findAppInfo or in the layout on other threads. A reader may still briefly see the list
     * empty between clear and addAll.
     */
    private CopyOnWriteArrayList<AppIconInfo> appInfoList = new CopyOnWriteArrayList<>();

    /**
     * Registered in initViews and unregistered in onDestroy; while registered it delivers
     * ValueBean events to onUpdateIconData.
     */
    private final CommonUtil.EventRegistrar observer = new CommonUtil.EventRegistrar();

    private IconAppLayoutView iconAppLayout;

    /**
     * A new window is built on each showPopupMenu call, and dismissPopupMenu sets this back to
     * null. adjustPopupWidth needs it to be non-null.
     */
    private HwListPopupWindow popupWindow;

    private TextView titleView;

    /**
     * Created in initViews. It stays null if the views were never set up, and onPopupItemClick
     * then ignores every menu choice.
     */
    private ISettingsMenuController settingsMenuController;

    /**
     * Together with localeTag, this holds the last locale seen. initLocale seeds both, and
     * updateLocale compares against them so resources are reapplied only when the direction or the
     * language tag really changes.
     */
    private int layoutDirection;

    private String localeTag;

    private View rootView;

    /**
     * Set when a value-1 event asks for a save. onStop then runs one more save and clears the
     * flag.
     */
    private boolean needRefresh = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info(TAG, "onCreate");
        // Must run before any configuration change so that updateLocale has a baseline to compare
        // with.
        initLocale();
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).addOnAppsChangedCallback(this, null);
        ThemeManager.getInstance().addRegisterCallBack(this);
        PhoneWhiteConfigManager.getInstance().init();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DraleRiaLog.info(TAG, "onConfigurationChanged");
        updateLocale(newConfig);
        // The list is reloaded and the popup closed because the popup's width and RTL gravity were
        // computed for the old configuration.
        scheduleInitListData();
        dismissPopupMenu();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        DraleRiaLog.info(TAG, "onCreateView resource " + layoutResId);
        // For a non-positive layout id a blank view is returned and initViews is skipped, so
        // iconAppLayout stays null and the later loads and refreshes do nothing.
        if (layoutResId <= 0) {
            return new View(getContext());
        }
        rootView = inflater.inflate(layoutResId, null);
        initViews();
        // Must follow initViews, because scheduleInitListData returns early while iconAppLayout is
        // null.
        scheduleInitListData();
        DriveModeContext.getInstance().setIconPageShowing(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info(TAG, "onDestroy");
        // Undoes the event-bus registration done in initViews, plus the two callbacks added in
        // onCreate.
        observer.unregister(this);
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).removeOnAppsChangedCallback(this);
        ThemeManager.getInstance().removeRegisterCallBack(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DraleRiaLog.info(TAG, "onDestroyView");
        DriveModeContext.getInstance().setIconPageShowing(false);
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageAdded packageName " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.error(TAG, "onPackageAdded is packageName null.");
            return;
        }
        // The database insert runs on the background handler rather than on the thread that
        // delivered the callback.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> handlePackageAdded(packageName));
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageRemoved packageName " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.error(TAG, "onPackageRemoved is packageName null.");
            return;
        }
        // Only a package already present in appInfoList is removed, so an unknown package name is
        // ignored. The lookup runs on the calling thread and the database delete runs on the
        // background handler.
        findAppInfo(packageName)
                .ifPresent(appInfo -> scheduleRemovePackage(packageName, appInfo));
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageChanged packageName " + packageName);
    }

    @Override
    public void onStop() {
        super.onStop();
        DraleRiaLog.info(TAG, "onStop");
        // If a value-1 event arrived since the last stop, the layout order is saved once more as
        // the fragment stops, and then the flag is cleared.
        if (needRefresh) {
            scheduleRefresh();
            needRefresh = false;
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDark) {
        PhoneWallpaperHelper.getInstance().loadWallpaper(isDark);
        updateTitleColor();
        // The view refresh is posted to the main thread, but the wallpaper load and title recolor
        // above run on the calling thread.
        TaskExecutor.runOnMainThread(() -> refreshIconLayout());
    }

    @Override
    public String getCurrentName() {
        return getClass().getName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateIconData(ValueBean valueBean) {
        if (valueBean == null) {
            return;
        }
        DraleRiaLog.info(TAG, "onUpdateIconData " + valueBean.getValue());
        // Value 1 saves the current order and marks a second save for onStop. Value 0 reloads from
        // the config manager. Any other value is only logged.
        if (valueBean.getValue() == 1) {
            needRefresh = true;
            scheduleRefresh();
        } else if (valueBean.getValue() == 0) {
            scheduleInitListData();
        }
    }

    private int getLayoutResId() {
        return R.layout.fragment_mobileui_icon_layout;
    }

    private void updateLocale(Configuration newConfig) {
        Optional<Locale> locale = DensityUtils.getLocale(newConfig);
        if (!locale.isPresent()) {
            return;
        }
        int languageDirection = TextUtils.getLayoutDirectionFromLocale(locale.get());
        String languageTag = locale.get().toLanguageTag();
        // For example, a rotation that keeps the same locale returns here and leaves the resources
        // as they are. Only a new tag such as one of another language, or a direction flip, passes
        // on.
        if (languageDirection == layoutDirection && TextUtils.equals(languageTag, localeTag)) {
            return;
        }
        this.layoutDirection = languageDirection;
        this.localeTag = languageTag;
        // Pushes the new locale into this fragment's resources, then sets the title again so it
        // picks up the translated string.
        getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        if (titleView != null) {
            titleView.setText(R.string.icon_app_title);
        }
    }

    private void initLocale() {
        Optional<Locale> locale = DensityUtils.getLocale(
                CarApplication.getAppContext().getResources().getConfiguration());
        if (!locale.isPresent()) {
            return;
        }
        layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale.get());
        localeTag = locale.get().toLanguageTag();
    }

    private void adjustPopupWidth(List<NameBean> list) {
        // Uses a 12-column grid. The default width is one gutter plus the width of two columns,
        // minus the popup's horizontal padding.
        HwColumnSystem columnSystem = new HwColumnSystem(getContext(), 12);
        float defaultWidth = columnSystem.getGutter() + columnSystem.getColumnWidth(
                2) - getResources().getDimension(
                R.dimen.icon_menu_popup_window_horizontal_padding);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.icon_menu_popup_window_item_padding));
        float textMaxWidth = 0.0f;
        for (NameBean item : list) {
            if (item == null || TextUtils.isEmpty(item.getName())) {
                continue;
            }
            textMaxWidth =
                    Math.max(textMaxWidth,
                            textPaint.measureText(item.getName()));
        }
        // The widest label plus the item padding on both sides. For example, a widest label of
        // 120px with 16px padding gives 152px. If the column default is 180px, the popup is 180px
        // wide, and the float is truncated to an int.
        float padding = textMaxWidth + getResources().getDimension(
                R.dimen.icon_menu_popup_window_item_padding) * 2;
        float width = Math.max(padding, defaultWidth);
        popupWindow.setWidth((int) width);
    }

    private void showPopupMenu(HwImageView hwImageView) {
        DraleRiaLog.info(TAG, "showPopupMenu");
        List<NameBean> list = new ArrayList<>();
        // The order added here sets the indices 0, 1 and 2 that onPopupItemClick switches on.
        // Reordering these entries means changing that switch too.
        list.add(new NameBean(getString(R.string.icon_menu_add_app)));
        list.add(new NameBean(getString(R.string.icon_menu_update_app)));
        list.add(new NameBean(getString(R.string.draleria_about)));
        PopupMenuAdapter popupMenuAdapter = new PopupMenuAdapter(getContext(), list);
        popupWindow = new HwListPopupWindow(getActivity());
        popupWindow.setAdapter(popupMenuAdapter);
        adjustPopupWidth(list);
        int offset = (int) getResources().getDimension(
                R.dimen.icon_menu_popup_title_horizontal_padding);
        popupWindow.setAnchorView(hwImageView);
        popupWindow.setModal(true);
        // RTL and LTR use mirrored settings: in RTL the gravity is bottom with a positive offset,
        // and in LTR it is end and bottom with the same offset negated.
        if (DensityUtils.isRtlLayout()) {
            popupWindow.setDropDownGravity(Gravity.BOTTOM);
            popupWindow.setHorizontalOffset(offset);
        } else {
            popupWindow.setDropDownGravity(Gravity.END | Gravity.BOTTOM);
            popupWindow.setHorizontalOffset(-offset);
        }
        final Context context = ThemeManager.getInstance().createThemedContext();
        // The themed background is applied only when ThemeManager can supply a themed context.
        // Otherwise the window keeps its default background.
        if (context != null) {
            popupWindow.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.ic_menu_background));
        }
        popupWindow.setOnItemClickListener((adapterView, view, index, l) -> {
            onPopupItemClick(adapterView, view, index, l);
        });
        popupWindow.show();
    }

    private void postIconsChanged(List<AppIconInfo> appIconBeenList) {
        // Checked on the background thread before posting. updateIconList checks again on the main
        // thread because the view may be gone by then.
        if (iconAppLayout == null) {
            DraleRiaLog.error(TAG, "updateAppIconChanged is mIconAppLayoutView null.");
            return;
        }
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            // Only the layout gets the new list. appInfoList keeps the list from the last
            // initListData, which is what findAppInfo searches.
            updateIconList(appIconBeenList);
        });
    }

    private void updateIconList(List<AppIconInfo> appIconBeenList) {
        if (iconAppLayout != null) {
            iconAppLayout.updatePageChanged(appIconBeenList);
        }
    }

    private void updateTitleColor() {
        TextColorStyle defaultStyle = PhoneWallpaperHelper.getInstance().getWallpaperColor(-1, -1);
        // The color is applied only when both the wallpaper style and the title view exist, so it
        // is safe to call before initViews.
        if (defaultStyle != null && titleView != null) {
            titleView.setTextColor(defaultStyle.getColor());
        }
    }

    private void dismissPopupMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The reference is cleared even when the window was not showing, so the next menu tap
        // always builds a new window.
        popupWindow = null;
    }

    /**
     * A linear scan that returns the first entry whose package name matches. It returns empty when
     * the list is empty or nothing matches.
     */
    private Optional<AppIconInfo> findAppInfo(String packageName) {
        if (CommonUtil.isCollectionEmpty(appInfoList)) {
            return Optional.empty();
        }
        for (AppIconInfo appIconInfo : appInfoList) {
            if (TextUtils.equals(appIconInfo.getPackageName(), packageName)) {
                return Optional.of(appIconInfo);
            }
        }
        return Optional.empty();
    }

    private void scheduleInitListData() {
        // The load needs the host to be a SplitWindowActivity and the layout to be inflated.
        // Otherwise nothing is loaded and the grid keeps its old data.
        if (!(getActivity() instanceof SplitWindowActivity)) {
            DraleRiaLog.error(TAG, "context is null");
            return;
        }
        if (iconAppLayout == null) {
            DraleRiaLog.info(TAG, "initListData is mIconMenuLayout null");
            return;
        }
        // Runs initListData on the executor, since it reads the config manager off the main
        // thread.
        TaskExecutor.getInstance().execute(() -> initListData());
    }

    private void scheduleRemovePackage(String packageName, AppIconInfo appInfoBean) {
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> handlePackageRemoved(packageName, appInfoBean));
    }

    private void scheduleRefresh() {
        TaskExecutor.getInstance().execute(() -> refreshData());
    }

    private void initViews() {
        if (!(getActivity() instanceof SplitWindowActivity)) {
            DraleRiaLog.error(TAG, "activity is null");
            return;
        }
        if (rootView == null) {
            DraleRiaLog.error(TAG, "mRootView is null");
            return;
        }
        // The title height is rescaled from the app's default density to the density from
        // DisplayMetricsUtils, so the bar keeps its size across the two densities.
        float dialDensity = DensityUtils.toDensity(DisplayMetricsUtils.getDensityDpi(CarApplication.getAppContext()));
        float defaultDensity = CarApplication.getAppContext().getResources().getDisplayMetrics().density;
        RelativeLayout topLayout = rootView.findViewById(R.id.title_layout);
        titleView = rootView.findViewById(R.id.title_view);
        if (titleView != null) {
            titleView.setText(R.string.icon_app_title);
        }
        // Assumes the inflated layout contains title_layout. Unlike titleView, it has no null
        // check.
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        int titleHeight = DensityUtils
                .scaleSize(CarApplication.getAppContext().getResources().getDimensionPixelSize(
                        R.dimen.icon_menu_title_layout_height),
                        defaultDensity, dialDensity);
        layoutParams.height = titleHeight;
        topLayout.setLayoutParams(layoutParams);
        // Insets the title bar horizontally by the display's safe inset.
        UiHelper.setHorizontalMargins(topLayout, ScreenUtils.getDisplaySafeInset(), 0);
        iconAppLayout = rootView.findViewById(R.id.icon_menu_layout);
        HwImageView setting = rootView.findViewById(R.id.icon_menu_settings_img);
        settingsMenuController = ISettingsMenuController.create(getActivity());
        setting.setOnClickListener((view) -> {
            onMenuButtonClick(setting, view);
        });
        // Events are received only once views exist, so onUpdateIconData never runs before
        // iconAppLayout is looked up.
        observer.register(this);
        updateTitleColor();
    }

    private void onMenuButtonClick(HwImageView setting, View v) {
        showPopupMenu(setting);
    }

    private void onPopupItemClick(AdapterView parent, View view, int index, long l) {
        if (settingsMenuController == null) {
            DraleRiaLog.error(TAG, "mSettingsMenuController is null");
            return;
        }
        DraleRiaLog.info(TAG, "setOnItemClickListener position " + index);
        // The indices follow the list built in showPopupMenu: add app, check for updates, about.
        switch (index) {
            case 0:
                ShortcutUtils.startAddApp(getActivity(), false);
                break;
            case 1:
                settingsMenuController.checkAppUpdate();
                break;
            case 2:
                settingsMenuController.startAboutActivity();
                break;
            default:
                break;
        }
        // The popup closes after any item, including an unknown index.
        dismissPopupMenu();
    }

    private void initListData() {
        List<AppIconInfo> appIconInfoList = PhoneWhiteConfigManager.getInstance().getSplitScreenIcons();
        // Clears first, so a null or empty result from the config manager leaves the list empty
        // and the layout receives an empty data set.
        appInfoList.clear();
        if (!CommonUtil.isCollectionEmpty(appIconInfoList)) {
            appInfoList.addAll(appIconInfoList);
            DraleRiaLog.info(TAG, "initListData iconBeanList size " + appIconInfoList.size());
        }
        // Posted because this runs on an executor thread and the layout must be touched on the
        // main thread. The shared list itself is passed, not a copy.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            if (iconAppLayout != null) {
                iconAppLayout.setPageDataSet(appInfoList);
            }
        });
    }

    private void handlePackageAdded(String packageName) {
        // The layout is refreshed only when the database reports that the package was added. The
        // full list is then re-read rather than patched.
        if (PhoneWhiteConfigManager.getInstance().addAppIconDb(packageName)) {
            DraleRiaLog.info(TAG, "onPackageAdded package Name " + packageName);
            postIconsChanged(PhoneWhiteConfigManager.getInstance().getSplitScreenIcons());
        }
    }

    private void handlePackageRemoved(String packageName, AppIconInfo appInfoBean) {
        // Same pattern as for added packages: the full icon list is re-read and pushed only after
        // a successful delete.
        if (PhoneWhiteConfigManager.getInstance().deleteAppIconDb(packageName, appInfoBean)) {
            DraleRiaLog.info(TAG, "onPackageRemoved package Name " + packageName);
            postIconsChanged(PhoneWhiteConfigManager.getInstance().getSplitScreenIcons());
        }
    }

    private void refreshIconLayout() {
        if (iconAppLayout != null) {
            iconAppLayout.notifyPageDataChanged();
        }
    }

    private void refreshData() {
        if (iconAppLayout == null) {
            DraleRiaLog.error(TAG, "refreshDate mIconMenuLayout is null. ");
            return;
        }
        // Takes the order currently shown by the layout, which may differ from the stored order
        // after the user moved icons. Nothing is saved for a null or empty result.
        List<AppIconInfo> nowIconAppInfoList = iconAppLayout.getAllDate();
        if (nowIconAppInfoList == null || nowIconAppInfoList.isEmpty()) {
            return;
        }
        // Entries that are null or have a blank package name are dropped before saving; isSuccess
        // only reports the outcome in the log.
        boolean isSuccess =  IconAppDbHelper.updateAppIconInfoList(nowIconAppInfoList.stream()
                .filter(item -> isValidInfo(item)).collect(Collectors.toList()));
        DraleRiaLog.info(TAG, "refreshDate isSuccess : " + isSuccess);
    }

    private static boolean isValidInfo(AppIconInfo item) {
        return item != null && !TextUtils.isEmpty(item.getPackageName());
    }
}
