/*
 * Declares an action registry: a default reflective scan builds name-to-Method maps, while init
 * and getActionMethods are left to implementations.
 */
package com.huawei.hiassistant.platform.base.module;

import androidx.annotation.NonNull;

import com.huawei.hiassistant.platform.base.action.Action;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public interface ActionsManagerInterface {
    /**
     * 收集所有的action方法
     *
     * @param actionGroupClz clz
     */
    default Map<String, Method> collectActions(@NonNull Class<? extends ActionGroupInterface> actionGroupClz) {
        // Keys join nameSpace and name with a dot, so "media" and "play" give "media.play". Only
        // methods declared on the class itself are scanned, and a repeated key makes
        // Collectors.toMap throw IllegalStateException.
        return Arrays.stream(actionGroupClz.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(Action.class))
                .collect(Collectors.toMap(method ->
                        method.getAnnotation(Action.class).nameSpace()
                                + "." + method.getAnnotation(Action.class).name(), method -> method));
    }

    /**
     * 初始化actions
     */
    void init();

    /**
     * 获取action
     *
     * @return action
     */
    Map<String, Method> getActionMethods();
}
