package com.huawei.draleria.voicemodule.intent;

/**
 * Directive服务群组接口
 */
public interface DirectiveGroupInterface {
    /**
     * 清除资源
     */
    default void clear() {
    }

    /**
     * 清除资源
     */
    default void clearData() {
    }
}
