/*
 * Singleton manager that collects the FusionDirective methods of NavigationFusionDirectiveGroup
 * into a key-to-method map on init and exposes that map to DirectiveExecutor.
 */
package com.huawei.draleria.fusionvoice.directive.executor;

import app.util3.DraleRiaLog;

import com.huawei.draleria.fusionvoice.directive.actiongroup.NavigationFusionDirectiveGroup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** 导航指令集管理类，负责管理其目录下的指令集对象 */
public class NavigationDirectiveMgr implements DirectiveManagerInterface {
    private static final String TAG = "NavigationDirectiveMgr ";
    private static NavigationDirectiveMgr sInstance;
    /**
     * Empty until init runs; calling init again puts the same keys again, so the map's content
     * does not change.
     */
    private Map<String, Method> mMethodMap = new HashMap<>(16);

    private NavigationDirectiveMgr() {}

    /** 获取当前对象 */
    public static synchronized NavigationDirectiveMgr getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationDirectiveMgr();
        }
        return sInstance;
    }

    @Override
    public void init() {
        DraleRiaLog.debug(TAG, "init");
        mMethodMap.putAll(collectionDirectives(NavigationFusionDirectiveGroup.class));
    }

    @Override
    public Map<String, Method> getDirectiveMethods() {
        // Returns the live field rather than a new map built here.
        return mMethodMap;
    }
}
