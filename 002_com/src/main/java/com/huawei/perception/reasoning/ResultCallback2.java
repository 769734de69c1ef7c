/*
 * Receives a ReasoningState either for a reasoning result or for a failure.
 */
package com.huawei.perception.reasoning;

public interface ResultCallback2 {
    void onResult(ReasoningState state);

    void onFailure(ReasoningState state);
}
