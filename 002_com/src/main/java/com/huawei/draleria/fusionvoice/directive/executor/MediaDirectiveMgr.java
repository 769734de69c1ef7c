/*
 * Singleton manager that collects the FusionDirective methods of MediaFusionDirectiveGroup into a
 * key-to-method map on init and hands that map to DirectiveExecutor.
 */
package com.huawei.draleria.fusionvoice.directive.executor;

import app.util3.DraleRiaLog;

import com.huawei.draleria.fusionvoice.directive.actiongroup.MediaFusionDirectiveGroup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** 媒体指令集管理类，负责管理其目录下的指令集对象 */
public class MediaDirectiveMgr implements DirectiveManagerInterface {
    private static final String TAG = "MediaDirectiveMgr ";
    private static MediaDirectiveMgr sInstance;
    /**
     * Filled only by init; before init, getDirectiveMethods returns an empty map.
     */
    private Map<String, Method> mMethodMap = new HashMap<>(16);

    private MediaDirectiveMgr() {}

    /** 获取当前对象 */
    public static synchronized MediaDirectiveMgr getInstance() {
        if (sInstance == null) {
            sInstance = new MediaDirectiveMgr();
        }
        return sInstance;
    }

    @Override
    public void init() {
        DraleRiaLog.debug(TAG, "init");
        mMethodMap.putAll(collectionDirectives(MediaFusionDirectiveGroup.class));
    }

    @Override
    public Map<String, Method> getDirectiveMethods() {
        // Returns the field itself, so DirectiveExecutor sees whatever init has put in it.
        return mMethodMap;
    }
}
