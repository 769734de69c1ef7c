/*
 * Defines how directive handlers are registered and looked up. Implementations supply the method
 * map, and collectActions builds one by reflection from a handler group class, keyed
 * "nameSpace.name" from each method's Directive annotation.
 */
package com.huawei.draleria.voicemodule.intent;

import androidx.annotation.NonNull;

import com.huawei.draleria.voicemodule.annotation.Directive;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Directive 管理接口
 */
public interface DirectiveManagerInterface {
    /**
     * 注册Group
     */
    void init();

    /**
     * 获取方法列表
     *
     * @return AI Directive处理方法列表
     */
    Map<String, Method> getDirectiveMethods();

    /**
     * 收集 AI Directive处理方法
     *
     * @param className 需要收集的class
     * @return AI Directive处理方法列表
     */
    default Map<String, Method> collectActions(@NonNull Class<? extends DirectiveGroupInterface> className) {
        // getDeclaredMethods returns only methods declared on this class, so annotated methods
        // inherited from a superclass are not collected.
        Method[] methods = className.getDeclaredMethods();
        // For example, nameSpace "Command" and name "ExitApp" give the key "Command.ExitApp". Two
        // methods with the same pair make toMap throw IllegalStateException.
        Map<String, Method> actionMap = Arrays.stream(methods)
                        .filter(method -> method.isAnnotationPresent(Directive.class))
                        .collect(Collectors.toMap(method ->
                                        method.getAnnotation(Directive.class).nameSpace() + "."
                                                + method.getAnnotation(Directive.class).name(),
                                method -> method));
        return actionMap;
    }
}
