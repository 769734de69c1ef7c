package com.huawei.perception.reasoning;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the knowledge graph the reasoners work on, as ConfigLoader builds it from the native modules and the cloud
 * config: the address rules (module type 2, the tertiary graphs), the keyword synonyms (translators) and the class
 * names per rule group.
 */
public class GraphManager {
    private static final String TAG = "GraphManager";

    private static final int TERTIARY_MODULE_TYPE = 2;

    private volatile List<ReasoningModule> tertiaryGraphs = Collections.emptyList();

    private volatile Map<String, List<String>> relationMap = Collections.emptyMap();

    private volatile Map<Integer, List<String>> typeMap = Collections.emptyMap();

    private GraphManager() {
        loadGraphs();
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static GraphManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reloads the config and the graphs built from it.
     */
    public void loadGraphs() {
        ConfigLoader.loadConfig();
        tertiaryGraphs = ConfigLoader.getRules(TERTIARY_MODULE_TYPE);
        relationMap = ConfigLoader.getTranslators();
        Map<Integer, List<String>> classNames = ConfigLoader.getClassNames();
        typeMap = classNames == null ? Collections.emptyMap() : classNames;
        PerceptionLog.info(TAG, "loadGraphs rules:" + tertiaryGraphs.size());
    }

    /**
     * the address rules
     *
     * @return the rules
     */
    public List<ReasoningModule> getTertiaryGraphs() {
        return tertiaryGraphs;
    }

    /**
     * the synonyms of each keyword
     *
     * @return keyword to synonyms
     */
    public Map<String, List<String>> getRelationMap() {
        return relationMap;
    }

    /**
     * the class names of each rule group
     *
     * @return group code to class names
     */
    public Map<Integer, List<String>> getTypeMap() {
        return typeMap;
    }

    static class InstanceHolder {
        private static final GraphManager INSTANCE = new GraphManager();

        private InstanceHolder() {
        }
    }
}
