/*
 * Keeps, per package name, the plugin tags that package reported, in one static concurrent map
 * behind a lazily created singleton. `PluginHostClient` replaces a package's list through
 * `updateTags` and drops single tags through `removeTag`. `containsTag` answers lookups, and
 * `clearTags` empties every package at once.
 */
package app.plugin2;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * plugin tag信息保存
 */
public class ThirdPluginTagStore {
    /**
     * Lists are stored as the caller's own objects, not copies. `removeTag` mutates them in place,
     * and the map's concurrency does not cover the lists themselves.
     */
    private static Map<String, List<String>> tagsByPackage = new ConcurrentHashMap<>(10);
    private static ThirdPluginTagStore instance;

    private ThirdPluginTagStore() {

    }

    public static synchronized ThirdPluginTagStore getInstance() {
        if (instance == null) {
            instance = new ThirdPluginTagStore();
        }
        return instance;
    }

    /**
     * 判断pkgName是否存含有tag
     *
     * @param pkgName 包
     * @param tag tag
     * @return 是否含有
     */
    public boolean containsTag(String pkgName, String tag) {
        DraleRiaLog.info("ThirdPluginTagStore ", "containsTag: pkgname = " + pkgName + " tag = " + tag);
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(tag)) {
            DraleRiaLog.warn("ThirdPluginTagStore ", "param is not valid");
            return false;
        }
        List<String> list = tagsByPackage.get(pkgName);
        // A package with no entry, or an empty list, both answer false.
        if (list != null && !list.isEmpty() && list.contains(tag)) {
            return true;
        }
        DraleRiaLog.warn("ThirdPluginTagStore ", "tag list is empty");
        return false;
    }

    /**
     * 移除某包名中的tag
     *
     * @param packageName 包名
     * @param tag tag
     */
    public void removeTag(String packageName, String tag) {
        DraleRiaLog.info("ThirdPluginTagStore ", "removeTag: packageName" + packageName + " tag = " + tag);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(tag)) {
            DraleRiaLog.warn("ThirdPluginTagStore ", "param is not valid");
            return;
        }
        List<String> list = tagsByPackage.get(packageName);
        if (list != null && !list.isEmpty() && list.contains(tag)) {
            // `remove` deletes only the first occurrence, so a duplicated tag stays listed once
            // more.
            list.remove(tag);
            // If the removal empties the list, `updateTags` rejects it. The emptied list object
            // stays in the map, e.g. ["a"] minus "a" leaves an empty list that `containsTag`
            // treats as absent.
            updateTags(packageName, list);
        } else {
            DraleRiaLog.warn("ThirdPluginTagStore ", "tag list is empty");
        }
    }

    /**
     * 更新包名含有的tag列表
     * @param packageName 包名
     * @param tagList tag列表
     */
    public void updateTags(String packageName, List<String> tagList) {
        DraleRiaLog.info("ThirdPluginTagStore ", "updateTags: packageName =" + packageName);
        // An empty list is rejected, so this cannot clear one package; only `clearTags` removes
        // entries.
        if (TextUtils.isEmpty(packageName) || tagList == null || tagList.isEmpty()) {
            DraleRiaLog.warn("ThirdPluginTagStore ", "param is invalid");
            return;
        }
        tagsByPackage.put(packageName, tagList);
    }

    public void clearTags() {
        tagsByPackage.clear();
    }
}
