package com.huawei.perception.reasoning;

/**
 * The recognizer that matched a request (NluResult2's engine type).
 */
public enum EngineType {
    /**
     * Matched by the rules of NluInterpreters.
     */
    ENGINE_REGEX
}
