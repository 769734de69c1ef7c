/*
 * Dispatches parsed directives to handler methods found by reflection. registerDirectiveMgr must
 * run first: it initialises the media and navigation managers and merges their
 * "domain.intent"-to-Method maps into one table. startExecute then replaces the queue with the
 * given directives and runs them in order. For each one it looks up the method by header key,
 * converts the payload with Gson into the method's single parameter type, and invokes it on one
 * cached instance of the declaring class. A handler returning 1 empties the queue and ends the
 * run; unRegisterDirectiveMgr drops the methods and calls clear on each cached group.
 */
package com.huawei.draleria.fusionvoice.directive.executor;

import app.util3.DraleRiaLog;
import app.util3.GsonWrapperUtils;

import com.huawei.draleria.fusionvoice.directive.bean.FusionHeadPayload;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import com.huawei.hicar.common.CommonUtil;

/** Domain.Intent 方式执行指令 */
public class DirectiveExecutor {
    private static final String TAG = "DirectiveExecutor ";
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls create only
     * one instance.
     */
    private static DirectiveExecutor sInstance;
    /**
     * Merged table from all managers; putAll overwrites, so a key registered by a later manager
     * replaces the same key from an earlier one.
     */
    private Map<String, Method> mMethodMap = new ConcurrentHashMap<>(16);
    /**
     * Holds one handler instance per declaring class name, created on first use and reused by
     * later directives, so any state a handler holds lasts until unRegisterDirectiveMgr.
     */
    private Map<String, DirectiveGroupInterface> mRunningDirectiveGroups =
            new ConcurrentHashMap<>(16);
    /**
     * Filled by an anonymous ArrayList subclass's initializer with the media and navigation
     * managers, in that order, which is also the order registerDirectiveMgr merges them.
     */
    private List<DirectiveManagerInterface> mDirectiveManagers =
            new ArrayList<DirectiveManagerInterface>(16) {
                {
                    add(MediaDirectiveMgr.getInstance());
                    add(NavigationDirectiveMgr.getInstance());
                }
            };
    /**
     * Pending directives; startExecute refills it and traverseActionAndExecute drains it from the
     * head.
     */
    private Deque<FusionHeadPayload> mAllDirectives = new ConcurrentLinkedDeque<>();

    private DirectiveExecutor() {}

    /** 执行单条指令，返回1表示停止执行后续指令，返回0表示继续执行 */
    private int execute(FusionHeadPayload target) {
        // An unknown or malformed directive yields 0, so one bad entry does not stop the ones
        // after it.
        if (!isValidDirective(target)) {
            return 0;
        }
        String name = target.getHeaderKey();
        Method method = mMethodMap.get(name);
        if (method == null) {
            DraleRiaLog.warn(TAG, "execute: not found");
            return 0;
        }
        Class<?> cls = method.getDeclaringClass();
        String clsName = cls.getName();
        // The method is invoked on an instance of its declaring class, so that class must
        // implement DirectiveGroupInterface to be cached and later cleared.
        if (!DirectiveGroupInterface.class.isAssignableFrom(cls)) {
            DraleRiaLog.warn(TAG, name + " not implement");
            return 0;
        }
        DirectiveGroupInterface groupInterface = null;
        try {
            // newInstance needs an accessible no-argument constructor; if it fails,
            // InstantiationException or IllegalAccessException is logged and the directive yields
            // 0.
            if (mRunningDirectiveGroups.containsKey(clsName)) {
                groupInterface = mRunningDirectiveGroups.get(clsName);
            } else if (cls.newInstance() instanceof DirectiveGroupInterface) {
                groupInterface = (DirectiveGroupInterface) cls.newInstance();
                mRunningDirectiveGroups.put(clsName, groupInterface);
            }
            // isValidDirective has already required exactly one parameter, so index 0 exists.
            Class<?> paramsType = method.getParameterTypes()[0];
            Object parameter =
                    GsonWrapperUtils.fromJsonElement(
                            target.getPayload().getJsonObject(), paramsType);
            if (parameter == null || groupInterface == null) {
                DraleRiaLog.warn(
                        TAG, "invalid targetParameter: " + target.getPayload() + " to " + paramsType);
            } else {
                Object invokeResult = method.invoke(groupInterface, parameter);
                // Only an Integer return is passed on; a void method or any other return type is
                // logged and treated as 0, meaning continue.
                if (invokeResult instanceof Integer) {
                    return (int) invokeResult;
                }
                DraleRiaLog.warn(TAG, "invokeResult: " + invokeResult);
            }
        } catch (IllegalAccessException e) {
            DraleRiaLog.error(TAG, "IllegalAccessException");
        } catch (InstantiationException e) {
            DraleRiaLog.error(TAG, "InstantiationException");
        } catch (InvocationTargetException e) {
            DraleRiaLog.error(TAG, "InvocationTargetException");
        }
        return 0;
    }

    public static synchronized DirectiveExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new DirectiveExecutor();
        }
        return sInstance;
    }

    /**
     * Rejects a directive when the table is empty, when its key is not registered, or when the
     * mapped method does not take exactly one parameter.
     */
    private boolean isValidDirective(FusionHeadPayload directiveTarget) {
        if (mMethodMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "mMethodMap empty");
            return false;
        }

        String name = directiveTarget.getHeaderKey();
        DraleRiaLog.debug(TAG, "executeDirective name = " + name);
        Method method = mMethodMap.get(name);
        if (!mMethodMap.containsKey(name)) {
            DraleRiaLog.warn(TAG, "unknown directive");
            return false;
        }
        if (method.getParameterTypes().length != 1) {
            DraleRiaLog.warn(TAG, "method invalid");
            return false;
        }
        return true;
    }

    private void traverseActionAndExecute() {
        FusionHeadPayload directiveTarget;
        // poll removes each directive before it runs; with the list [a, b, c] and b returning 1, a
        // and b run and c is dropped by clear.
        while ((directiveTarget = mAllDirectives.poll()) != null) {
            if (execute(directiveTarget) == 1) {
                mAllDirectives.clear();
                DraleRiaLog.debug(TAG, "traverseActionAndExecute stop");
                return;
            }
        }
    }

    /** 注册指令管理类 */
    public void registerDirectiveMgr() {
        DraleRiaLog.debug(TAG, "registerDirectiveMgr" + mDirectiveManagers.size());
        // init runs before getDirectiveMethods is read, because the managers fill their maps only
        // in init.
        mDirectiveManagers.forEach(
                d -> {
                    d.init();
                    if (d.getDirectiveMethods() != null) {
                        mMethodMap.putAll(d.getDirectiveMethods());
                    } else {
                        DraleRiaLog.warn(TAG, "empty method in " + d);
                    }
                });
    }

    /** 执行队列元素 */
    public void startExecute(List<FusionHeadPayload> actions) {
        DraleRiaLog.debug(TAG, "startExecute");
        if (CommonUtil.isCollectionEmpty(actions)) {
            DraleRiaLog.warn(TAG, "empty list");
            return;
        }
        if (mMethodMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "empty methods");
            return;
        }
        // The previous queue is discarded, so each call replaces pending directives rather than
        // appending to them.
        mAllDirectives.clear();
        mAllDirectives.addAll(actions);
        traverseActionAndExecute();
    }

    /** 清除所有指令管理类 */
    public void unRegisterDirectiveMgr() {
        mMethodMap.clear();
        // Each cached group gets clear before the cache is emptied, so the next execute creates
        // fresh instances.
        mRunningDirectiveGroups.values().forEach(DirectiveGroupInterface::clear);
        mRunningDirectiveGroups.clear();
    }
}
