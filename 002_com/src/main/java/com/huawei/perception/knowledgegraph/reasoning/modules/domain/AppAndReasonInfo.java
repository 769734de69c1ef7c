/*
 * Mutable bean grouping a long version, three string lists (unSupportApps, specialApps,
 * supportApps), several string-keyed maps, a map from keys to PageReasonInfo and a map from
 * integers to string lists. Every getter and setter passes the reference straight through, so a
 * change made to a returned list or map is seen by every holder of this object. Unset fields read
 * as null, and version reads as 0.
 */
package com.huawei.perception.knowledgegraph.reasoning.modules.domain;

import java.util.List;
import java.util.Map;

/**
 * app reason info
 *
 */
public class AppAndReasonInfo {
    private long version;
    private List<String> unSupportApps;
    private List<String> specialApps;
    private List<String> supportApps;
    private Map<String, String> dictionaries;
    private Map<String, String> tags;
    private Map<String, List<String>> translators;
    /**
     * Maps a string key to a PageReasonInfo, which in turn holds the page steps as a list of
     * PageAndReasonSteps.
     */
    private Map<String, PageReasonInfo> packageAndReasonInfo;
    /**
     * Keyed by Integer, unlike the other maps, so lookups need boxed int keys.
     */
    private Map<Integer, List<String>> classNames;

    public Map<Integer, List<String>> getClassNames() {
        return classNames;
    }

    public Map<String, String> getDictionaries() {
        return dictionaries;
    }

    public Map<String, PageReasonInfo> getPackageAndReasonInfo() {
        return packageAndReasonInfo;
    }

    public List<String> getSpecialApps() {
        return specialApps;
    }

    public List<String> getSupportApps() {
        return supportApps;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public Map<String, List<String>> getTranslators() {
        return translators;
    }

    public List<String> getUnSupportApps() {
        return unSupportApps;
    }

    public long getVersion() {
        return version;
    }

    public void setClassNames(Map<Integer, List<String>> classNames) {
        this.classNames = classNames;
    }

    public void setDictionaries(Map<String, String> dictionaries) {
        this.dictionaries = dictionaries;
    }

    public void setPackageAndReasonInfo(Map<String, PageReasonInfo> packageAndReasonInfo) {
        this.packageAndReasonInfo = packageAndReasonInfo;
    }

    public void setSpecialApps(List<String> specialApps) {
        this.specialApps = specialApps;
    }

    public void setSupportApps(List<String> supportApps) {
        this.supportApps = supportApps;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    public void setTranslators(Map<String, List<String>> translators) {
        this.translators = translators;
    }

    public void setUnSupportApps(List<String> unSupportApps) {
        this.unSupportApps = unSupportApps;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
