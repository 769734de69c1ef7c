/*
 * Maps directive keys to handler methods: collectActions builds such a map by reflection from a
 * group interface, and implementations expose their map through getDirectiveMethods.
 */
package com.huawei.hicar.carvoice.intent;

import androidx.annotation.NonNull;

import com.huawei.hicar.carvoice.annotation.Directive;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 指令的管理器
 */
public interface DirectiveManagerInterface {
    default Map<String, Method> collectActions(@NonNull Class<? extends DirectiveGroupInterface> interfaceType) {
        // Keys are nameSpace + "." + name from each @Directive method. Two methods with the same
        // key make Collectors.toMap throw IllegalStateException, and getDeclaredMethods skips
        // inherited methods.
        return Arrays.stream(interfaceType.getDeclaredMethods()).filter(method -> method.isAnnotationPresent(Directive.class)).collect(Collectors.toMap(method -> {
            Directive directive = method.getAnnotation(Directive.class);
            return directive.nameSpace() + "." + directive.name();
        }, method -> method));
    }

    Map<String, Method> getDirectiveMethods();

    void init();
}
