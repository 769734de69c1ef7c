/*
 * Contract for a directive manager. init fills the manager's key-to-method map and
 * getDirectiveMethods returns it for DirectiveExecutor to merge. The default collectionDirectives
 * builds such a map from a group class by reflection.
 */
package com.huawei.draleria.fusionvoice.directive.executor;

import app.util3.DraleRiaLog;

import com.huawei.draleria.fusionvoice.annotation.FusionDirective;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * 指令集管理类接口
 * 所有指令集管理类需要继承该接口, 实现getDirectiveMethods() 和 init()
 * init() 在 {@link DirectiveExecutor#registerDirectiveMgr()} 调用时触发
 */
public interface DirectiveManagerInterface {
    String TAG = "DirectiveManagerInterface ";

    /**
     * 获取指令列表
     * @return method列表
     */
    Map<String, Method> getDirectiveMethods();

    /** 分析指令集 */
    void init();

    /**
     * 读取指定类下的指令，键为“domain.intent”
     * @param clazz 指令类
     */
    default Map<String, Method> collectionDirectives(@NotNull Class<? extends DirectiveGroupInterface> clazz) {
        // getDeclaredMethods returns methods declared on the class itself, including non-public
        // ones but not inherited ones. Each method carrying FusionDirective is keyed by domain and
        // intent, so "media" and "play" give "media.play". Collectors.toMap throws
        // IllegalStateException if two methods produce the same key.
        Method[] methods = clazz.getDeclaredMethods();
        DraleRiaLog.debug(TAG, "collectionDirectives: " + methods.length);
        return Arrays.stream(methods)
                .filter(method -> method.isAnnotationPresent(FusionDirective.class))
                .collect(
                        Collectors.toMap(
                                method ->
                                        method.getAnnotation(FusionDirective.class).domain()
                                                + "."
                                                + method.getAnnotation(FusionDirective.class)
                                                        .intent(),
                                method -> method));
    }
}
