/*
 * Stand-in for the smart-home kit's service request parameters (com.huawei.ailife.service.kit.model).
 */
package com.huawei.ailife.service.kit.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scopes that a caller asks the smart-home service for.
 */
public class AiLifeServiceParamBuilder {
    private final List<String> scopes = new ArrayList<>();

    public AiLifeServiceParamBuilder addScope(String scope) {
        if (scope != null && !scopes.contains(scope)) {
            scopes.add(scope);
        }
        return this;
    }

    public Map<String, Object> createParameters() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("scope", new ArrayList<>(scopes));
        return parameters;
    }
}
