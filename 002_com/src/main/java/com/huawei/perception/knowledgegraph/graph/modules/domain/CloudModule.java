/*
 * Read-only holder of a version number, a list of ModuleRule entries and a map from strings to
 * string lists, all set once in the constructor. The list and the map are stored and returned by
 * reference, without copying.
 */
package com.huawei.perception.knowledgegraph.graph.modules.domain;

import java.util.List;
import java.util.Map;

/**
 * cloud module
 *
 */
public class CloudModule {
    private int version;
    private List<ModuleRule> modules;
    private Map<String, List<String>> adapterMap;

    public CloudModule(int version, List<ModuleRule> modules, Map<String, List<String>> adapterMap) {
        this.version = version;
        this.modules = modules;
        this.adapterMap = adapterMap;
    }

    public int getVersion() {
        return version;
    }

    public List<ModuleRule> getModules() {
        return modules;
    }

    public Map<String, List<String>> getAdapterMap() {
        return adapterMap;
    }
}
