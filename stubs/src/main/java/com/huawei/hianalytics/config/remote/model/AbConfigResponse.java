/*
 * Stand-in for the maker's analytics SDK: the remote A/B config reply: features, each with values
 * of named configs as JSON text.
 */
package com.huawei.hianalytics.config.remote.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote config reply.
 */
public class AbConfigResponse {
    private static final Gson GSON = new Gson();

    private List<AbConfigResult> results;

    /**
     * The values of one config name, read as the given class.
     *
     * @param type class of a value
     * @param configName name of the config
     * @param <T> the type
     * @return the values that parse, in order
     */
    public <T> List<T> extractSpecificConfig(Class<T> type, String configName) {
        List<T> values = new ArrayList<>();
        if (results == null) {
            return values;
        }
        for (AbConfigResult result : results) {
            if (result == null || result.featureConfigValues == null) {
                continue;
            }
            for (AbConfigResult.FeatureConfigValue value : result.featureConfigValues) {
                if (value == null || !configName.equals(value.name) || value.value == null) {
                    continue;
                }
                try {
                    T parsed = GSON.fromJson(value.value, type);
                    if (parsed != null) {
                        values.add(parsed);
                    }
                } catch (JsonParseException e) {
                    continue;
                }
            }
        }
        return values;
    }

    /**
     * One feature's result.
     */
    public static class AbConfigResult {
        private List<FeatureConfigValue> featureConfigValues;

        /**
         * One named config value.
         */
        public static class FeatureConfigValue {
            private String name;
            private String value;
        }
    }
}
