/*
 * Tracks which phone apps are offered on the car screen and stores a per-device DPI scale for each
 * one in the MoreAppEntity table. reload rebuilds two caches from the allow list and sets
 * selectedPackages to the launchable, permitted apps not already stored as unselected. Along the
 * way it deletes rows for apps that no longer qualify. The public update, add and remove methods
 * change selectedPackages at once on the caller's thread and post the matching database writes to
 * the background handler, so the in-memory set runs ahead of the table. initMoreDpi pushes the
 * stored or default scale of each qualifying app to DpiUtils.
 */
package moreapp;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo.PhoneAppInfo;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.db.Safe2CarDatabase;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import app.dpi.DpiUtils;
import app.dpi.MoreAppManager;
import app.db.DatabaseManager;
import app.thread.TaskExecutor;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import moreapp.entity.MoreAppEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.huawei.hicar.common.CommonUtil;

public class MoreAppDataHelper {
    private static final String TAG = ":MoreAppDataHelper ";

    /**
     * A map app that has no stored row is first saved as unselected instead of being offered as
     * selected.
     */
    private static final Set<String> mapPackages = Stream.of("com.autonavi.minimap",
            "com.baidu.BaiduMap").collect(Collectors.toCollection(HashSet::new));

    /**
     * Copy-on-write, so the iteration in updateSelectedApps cannot fail while other calls add or
     * remove entries; getSelectedPackages returns a snapshot copy.
     */
    private final Set<String> selectedPackages = new CopyOnWriteArraySet<>();

    /**
     * getAllAppInfos returns this live list, so callers see later refreshes of it.
     */
    private final List<PhoneAppInfo> allAppInfos = new CopyOnWriteArrayList<>();

    /**
     * Keyed by package name; only entries with a non-empty package name are put here.
     */
    private final Map<String, PhoneAppInfo> appInfoMap
            = new ConcurrentHashMap<>(10);

    public static boolean isMapApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return mapPackages.contains(packageName);
    }

    /**
     * Wraps one package in a list so it goes through the same save path as bulk selection, as a
     * selected row.
     */
    private void saveDefaultDpi(String packageName, String deviceId) {
        List<String> packageList = new ArrayList<>();
        packageList.add(packageName);
        saveDpiForApps(packageList, deviceId, true);
    }

    private void initDpi(String deviceId) {
        Set<String> initUseDefaultDpiPackages
                = new HashSet<>(filterAppsByLauncher(getSourceApps()));
        List<MoreAppEntity> entities = queryAllEntities();
        if (!CommonUtil.isCollectionEmpty(entities)) {
            for (MoreAppEntity entity : entities) {
                String packageName = entity.getPackageName();
                Map<String, Float> appDpiMap = parseDpiMap(entity);
                if (initUseDefaultDpiPackages.contains(packageName)) {
                    DraleRiaLog.debug(TAG, "initSelectMoreAppDpi:" + packageName);
                    // A stored value for this device wins. For example, a row with {"devA":1.5}
                    // gives 1.5 for devA, while any other deviceId falls back to getAppScale.
                    if (appDpiMap.get(deviceId) != null) {
                        DpiUtils.putPhonePkg(
                                packageName,
                                appDpiMap.get(deviceId)
                        );
                    } else {
                        DpiUtils.putPhonePkg(packageName, MoreAppManager.getInstance().getAppScale(packageName));
                    }
                    // Removing handled packages leaves only apps without a row for the default
                    // loop below; if two rows share a package, only the first is applied.
                    initUseDefaultDpiPackages.remove(packageName);
                }
            }
        }
        for (String item : initUseDefaultDpiPackages) {
            DraleRiaLog.debug(TAG, "initSelectMoreAppDpi: use default dpi." + item);
            DpiUtils.putPhonePkg(item, MoreAppManager.getInstance().getAppScale(item));
        }
        // Pushes all collected scales in one batch after every putPhonePkg call.
        DpiUtils.pushPhonePkgs();
    }

    private static void addIfValid(Set<String> packages, MoreAppEntity entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getPackageName())) {
            packages.add(entity.getPackageName());
        }
    }

    /**
     * Both lists go through saveEntity with a fresh dpi map holding only this device: dropped
     * packages as unselected rows, new ones as selected rows.
     */
    private void saveDpiForLists(List<String> needDeletePkgNames, String deviceId, List<String> newPackages) {
        saveDpiForApps(needDeletePkgNames, deviceId, false);
        saveDpiForApps(newPackages, deviceId, true);
    }

    private Optional<MoreAppEntity> queryEntityByPackage(String packageName) {
        Optional<Safe2CarDatabase> optDatabase = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!optDatabase.isPresent()) {
            return Optional.empty();
        }
        List<MoreAppEntity> moreAppEntities = optDatabase.get().moreAppDao()
                .queryByPackageName(packageName);
        DraleRiaLog.debug(TAG, "queryMoreAppEntityByPackage: size = " + moreAppEntities.size());

        if (CommonUtil.isCollectionEmpty(moreAppEntities)) {
            return Optional.empty();
        }

        // When several rows share a package name, only the first is used.
        return Optional.ofNullable(moreAppEntities.get(0));
    }

    private List<MoreAppEntity> queryAllEntities() {
        Optional<Safe2CarDatabase> optDatabase = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!optDatabase.isPresent()) {
            // An unavailable database reads as an empty list, the same as an empty table.
            return new ArrayList<>(0);
        }
        List<MoreAppEntity> moreAppEntities = optDatabase.get().moreAppDao().queryAllMoreAppEntity();
        DraleRiaLog.debug(TAG, "queryMoreAppEntityList:more app data size = " + moreAppEntities.size());
        return moreAppEntities;
    }

    private List<MoreAppEntity> querySelectedEntities(boolean isSelected) {
        Optional<Safe2CarDatabase> optDatabase = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!optDatabase.isPresent()) {
            return new ArrayList<>(0);
        }

        List<MoreAppEntity> selectedEntities = optDatabase.get().moreAppDao().queryBySelect(isSelected);
        DraleRiaLog.debug(TAG, "querySelectMoreAppEntityList: size = " + selectedEntities.size());
        return selectedEntities;
    }

    private List<String> filterAppsByLauncher(List<PhoneAppInfo> allowListEntries) {
        if (CommonUtil.isCollectionEmpty(allowListEntries)) {
            return Collections.emptyList();
        }
        // hasSelectedApps holds packages whose rows are stored as unselected; those apps are
        // skipped, so they are neither deleted nor reselected here.
        Set<String> hasSelectedApps = getUnselectedApps().orElse(new HashSet<>());
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        List<String> needDeletePkgNames = new ArrayList<>(0);
        List<String> newSelectedPkgNames = new ArrayList<>(0);
        for (PhoneAppInfo entry : allowListEntries) {
            if (entry == null) {
                continue;
            }
            String packageName = entry.getPkgName();
            boolean canStart = launcherApps.getLauncherActivity(packageName) != null;
            // notDeleted already includes canStart, so the white-rule check runs only for apps
            // that have a launcher activity.
            boolean notDeleted = canStart && HagBlockWhiteManager.getInstance().isMatchWhiteRule(
                    entry, ThirdPermissionEnum.ICON_ACCESS_PERMISSION.getValue()
            );
            // There are four outcomes: stored-unselected apps are skipped, new map apps are saved
            // unselected, other qualifying apps are returned as selected, and apps that cannot
            // start or fail the rule have their rows deleted.
            if (canStart && notDeleted) {
                if (hasSelectedApps.contains(packageName)) {
                    continue;
                }
                // Map apps without a stored entity are saved as unselected
                if (mapPackages.contains(packageName) && queryEntityByPackage(packageName).orElse(null) == null) {
                    List<String> mapPackName = new ArrayList<>();
                    mapPackName.add(packageName);
                    // With an empty deviceId, saveEntity stores an empty dpi map.
                    saveDpiForApps(mapPackName, "", false);
                    continue;
                }
                newSelectedPkgNames.add(packageName);
            } else {
                needDeletePkgNames.add(packageName);
            }
        }
        // Deletion runs on the calling thread before the list is returned.
        deleteEntities(needDeletePkgNames);
        return newSelectedPkgNames;
    }

    /**
     * Drops the key equal to the argument from every row's dpi map and rewrites only the rows that
     * had it; saveEntity and updateDpi key these maps by deviceId.
     */
    private void removeAppDpi(String packageName) {
        List<MoreAppEntity> moreAppEntities = queryAllEntities();
        if (CommonUtil.isCollectionEmpty(moreAppEntities)) {
            return;
        }
        for (MoreAppEntity moreAppEntity : moreAppEntities) {
            if (moreAppEntity == null) {
                continue;
            }
            Map<String, Float> appDpiList = parseDpiMap(moreAppEntity);
            if (!appDpiList.containsKey(packageName)) {
                continue;
            }
            appDpiList.remove(packageName);
            // A failed serialization stores an empty string, which parseDpiMap later reads back as
            // an empty map.
            moreAppEntity.setAppDpiList(
                    GsonWrapperUtils.toJsonString(appDpiList).orElse(""));
            DatabaseManager.getInstance().getSafe2CarDatabase()
                    .ifPresent(database -> updateEntity(moreAppEntity, database));
        }
    }

    private static void updateEntity(MoreAppEntity moreAppEntity, Safe2CarDatabase database) {
        database.moreAppDao().updateMoreAppEntity(moreAppEntity);
    }

    private void deleteEntities(List<String> needDeletePkgNames) {
        if (CommonUtil.isCollectionEmpty(needDeletePkgNames)) {
            return;
        }
        Optional<Safe2CarDatabase> optDatabase = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!optDatabase.isPresent()) {
            return;
        }
        // Rows are fetched for the whole package list, then deleted one at a time, each deletion
        // re-checking that the database is available.
        List<MoreAppEntity> moreAppEntities = optDatabase.get().moreAppDao()
                .queryByPackageNameListString(needDeletePkgNames);
        if (CommonUtil.isCollectionEmpty(moreAppEntities)) {
            return;
        }
        for (MoreAppEntity moreAppEntity : moreAppEntities) {
            DatabaseManager.getInstance().getSafe2CarDatabase()
                    .ifPresent(database -> deleteEntity(moreAppEntity, database));
        }
    }

    private static void deleteEntity(MoreAppEntity moreAppEntity, Safe2CarDatabase database) {
        database.moreAppDao().deleteMoreAppEntity(moreAppEntity);
    }

    private List<PhoneAppInfo> getSourceApps() {
        // INPUT_FEATURES equal to "2" marks a knob-only device; a missing value compares unequal,
        // so knob filtering stays off.
        boolean isKnobOnly = TextUtils.equals("2",
                CarKnobUtils.getDeviceInfoValue("INPUT_FEATURES"));

        DraleRiaLog.debug(TAG, "mIsKnobOnly = " + isKnobOnly + " "
                + CommonUtil.getDeviceModel().orElse(""));

        List<PhoneAppInfo> allowListEntries = HagBlockWhiteManager.getInstance().getPhoneAppList();
        // Filters the allow list in place, so the list must support Iterator.remove. It removes
        // entries without knob-only support when INPUT_FEATURES is "2", invalid entries, and
        // entries that do not support this device model.
        Iterator<PhoneAppInfo> iterator = allowListEntries.iterator();
        while (iterator.hasNext()) {
            PhoneAppInfo entry = iterator.next();
            if ((isKnobOnly && !entry.isSupportKnobOnly()) || !entry.clearConfig()
                    || !entry.isSupportedModel(CommonUtil.getDeviceModel().orElse(""))) {
                iterator.remove();
            }
        }
        return allowListEntries;
    }

    private Map<String, Float> parseDpiMap(MoreAppEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getAppDpiList())) {
            return new HashMap<>();
        }
        // TypeToken keeps the generic HashMap<String, Float> type, so Gson yields Float values
        // instead of Double.
        Type type = new TypeToken<HashMap<String, Float>>() {
        }.getType();
        Optional<Map<String, Float>> appDpiListOptional = GsonWrapperUtils.fromJsonStringWithType(
                entity.getAppDpiList(), type);
        // Missing or unparsable JSON yields a new, empty HashMap, so callers can add or remove
        // entries in every case.
        if (!appDpiListOptional.isPresent()) {
            return new HashMap<>();
        }
        return appDpiListOptional.get();
    }

    private void refreshCache() {
        // Both caches are cleared before refilling, so readers may see them empty during a
        // refresh, and an empty allow list leaves them empty.
        allAppInfos.clear();
        appInfoMap.clear();

        // getSourceApps has already removed unsupported entries, so the caches hold only filtered
        // entries.
        allAppInfos.addAll(getSourceApps());
        if (CommonUtil.isCollectionEmpty(allAppInfos)) {
            DraleRiaLog.warn(TAG, "source data is empty");
            return;
        }
        allAppInfos.stream()
                .filter(MoreAppDataHelper::hasName)
                .forEach(this::putInCache);
    }

    private static boolean hasName(PhoneAppInfo entry) {
        return !TextUtils.isEmpty(entry.getPkgName());
    }

    private void putInCache(PhoneAppInfo entry) {
        appInfoMap.put(entry.getPkgName(), entry);
    }

    private void saveEntity(String packageName, String deviceId, float dpi, boolean isSelected) {
        // An empty package name writes nothing.
        if (TextUtils.isEmpty(packageName))
            return;
        Map<String, Float> appDpiList = new HashMap<>();
        // An empty deviceId stores an empty map; for example, saveEntity(p, "car1", 1.25f, true)
        // stores {"car1":1.25}.
        if (!TextUtils.isEmpty(deviceId)) {
            appDpiList.put(deviceId, dpi);
        }
        MoreAppEntity moreAppEntity = new MoreAppEntity(packageName,
                GsonWrapperUtils.toJsonString(appDpiList).orElse(""));
        moreAppEntity.setSelected(isSelected);
        DatabaseManager.getInstance().getSafe2CarDatabase()
                .ifPresent(database -> insertEntity(moreAppEntity, database));
        DraleRiaLog.debug(TAG, "save to dp:" + packageName);
    }

    private static void insertEntity(MoreAppEntity moreAppEntity, Safe2CarDatabase database) {
        database.moreAppDao().insertMoreAppEntity(moreAppEntity);
    }

    private void saveDpiForApps(List<String> packages, String deviceId, boolean selected) {
        for (String packageName : packages) {
            // The stored scale is MoreAppManager's default for the package, not a value from the
            // caller.
            float dpi = MoreAppManager.getInstance().getAppScale(packageName);
            saveEntity(packageName, deviceId, dpi, selected);
        }
    }

    public Optional<Set<String>> getUnselectedApps() {
        List<MoreAppEntity> moreAppEntities = querySelectedEntities(false);
        Set<String> hasSelectedApps = new HashSet<>();
        // Rows that are null or have an empty package name are skipped; the returned Optional
        // always holds a set.
        moreAppEntities.forEach(moreAppEntity -> addIfValid(hasSelectedApps, moreAppEntity));
        DraleRiaLog.debug(TAG, "unselect app:" + hasSelectedApps);
        return Optional.of(hasSelectedApps);
    }

    public void removeSelectedPackage(String packageName) {
        List<String> needRemovePackages = new ArrayList<>(10);
        needRemovePackages.add(packageName);
        // The in-memory set changes immediately, and the row deletion follows later on the
        // background handler.
        selectedPackages.removeAll(needRemovePackages);
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> removeEntities(needRemovePackages));
    }

    private void removeEntities(List<String> needRemovePackages) {
        deleteEntities(needRemovePackages);
    }

    public List<PhoneAppInfo> getAllAppInfos() {
        return allAppInfos;
    }

    public Set<String> getSelectedPackages() {
        return new HashSet<>(selectedPackages);
    }

    public void updateDpi(String packageName, String deviceId, float dpi) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Only packages already selected in memory get a stored scale; others are ignored.
        if (!selectedPackages.contains(packageName)) {
            return;
        }
        MoreAppEntity moreAppEntity = queryEntityByPackage(packageName).orElse(null);
        // When no row exists yet, a selected row holding only this device's dpi is inserted.
        if (moreAppEntity == null) {
            saveEntity(packageName, deviceId, dpi, true);
            return;
        }
        // Other devices' entries are kept. For example, {"a":1.0} updated with ("b",1.5) becomes
        // {"a":1.0,"b":1.5}, while reusing "a" overwrites its value.
        Map<String, Float> appDpiList = parseDpiMap(moreAppEntity);
        appDpiList.put(deviceId, dpi);
        moreAppEntity.setAppDpiList(GsonWrapperUtils.toJsonString(appDpiList).orElse(""));
        DatabaseManager.getInstance().getSafe2CarDatabase()
                .ifPresent(database -> saveUpdatedEntity(moreAppEntity, database));
    }

    public void updateSelectedApps(Set<String> newSelectedPkgs, String deviceId) {
        List<String> newPackages = new ArrayList<>(0);
        // Packages only in the new set become newPackages, and those only in the old set become
        // needDeletePkgNames. For example, old {x,y} and new {y,z} give [z] and [x].
        for (String newPkg : newSelectedPkgs) {
            if (!selectedPackages.contains(newPkg)) {
                newPackages.add(newPkg);
            }
        }
        List<String> needDeletePkgNames = new ArrayList<>(0);
        for (String originPkg : selectedPackages) {
            if (!newSelectedPkgs.contains(originPkg)) {
                needDeletePkgNames.add(originPkg);
            }
        }
        // The selection is replaced before the background write, so readers may see it before the
        // rows are stored.
        this.selectedPackages.clear();
        this.selectedPackages.addAll(newSelectedPkgs);
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> saveDpiForLists(needDeletePkgNames, deviceId, newPackages));
    }

    public void addCarDevice(String packageName, String deviceId) {
        // A package that is already selected is ignored, so repeated calls do not insert a second
        // row.
        if (TextUtils.isEmpty(packageName) || selectedPackages.contains(packageName)) {
            return;
        }
        selectedPackages.add(packageName);
        // deviceId is not checked here; an empty one stores a selected row with an empty dpi map.
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> saveDefaultDpi(packageName, deviceId));
    }

    public Optional<PhoneAppInfo> getAppInfo(String packageName) {
        // Reads only the cache filled by reload, so before the first reload every lookup is empty.
        return TextUtils.isEmpty(packageName) ? Optional.empty() : Optional.ofNullable(appInfoMap.get(packageName));
    }

    public void initMoreDpi(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> initDpi(deviceId));
    }

    public void reload() {
        // Runs database queries and deletions on the calling thread, unlike the posted updates.
        refreshCache();
        List<String> packageNames = filterAppsByLauncher(allAppInfos);
        // The selection is replaced with the filtered result, dropping any in-memory changes made
        // since the last reload.
        selectedPackages.clear();
        selectedPackages.addAll(packageNames);
    }

    public void deleteCarDevice(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        DraleRiaLog.debug(TAG, "delete car device.");
        // The argument is removed as a key from every row's dpi map; no rows are deleted.
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> deleteApp(packageName));
    }

    private void deleteApp(String packageName) {
        removeAppDpi(packageName);
    }


    private static void saveUpdatedEntity(MoreAppEntity moreAppEntity,
                                          Safe2CarDatabase database) {
        database.moreAppDao().updateMoreAppEntity(moreAppEntity);
    }
}
