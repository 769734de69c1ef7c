/*
 * Builds one map from action names to handler methods in init by merging collectActions over
 * thirteen directive group classes, and returns it from getActionMethods. putAll overwrites, so if
 * two groups yield the same key the group listed later wins; the order of these calls therefore
 * matters. getActionMethods returns null until init has run.
 */
package com.huawei.hicar.voicemodule.action;

import com.huawei.hiassistant.platform.base.module.ActionsManagerInterface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * VoiceDirectiveManager
 *
 */
public class VoiceDirectiveManager implements ActionsManagerInterface {
    private Map<String, Method> mMethodMap;

    @Override
    public void init() {
        mMethodMap = new HashMap<>();
        mMethodMap.putAll(collectActions(CommunicationDirectiveGroup.class));
        mMethodMap.putAll(collectActions(PrilaViaDirectiveGroup.class));
        mMethodMap.putAll(collectActions(DialDirectiveGroup.class));
        mMethodMap.putAll(collectActions(NavDirectiveGroup.class));
        mMethodMap.putAll(collectActions(MemoDirectiveGroup.class));
        mMethodMap.putAll(collectActions(VideoDirectiveGroup.class));
        mMethodMap.putAll(collectActions(MusicDirectiveGroup.class));
        mMethodMap.putAll(collectActions(NlpRecognizerDirectiveGroup.class));
        mMethodMap.putAll(collectActions(VolumeControlDirectiveGroup.class));
        mMethodMap.putAll(collectActions(CarControlDirectiveGroup.class));
        mMethodMap.putAll(collectActions(CommonDirectiveGroup.class));
        mMethodMap.putAll(collectActions(AppDirectiveGroup.class));
        mMethodMap.putAll(collectActions(AlarmDirectiveGroup.class));
    }

    @Override
    public Map<String, Method> getActionMethods() {
        return mMethodMap;
    }
}
