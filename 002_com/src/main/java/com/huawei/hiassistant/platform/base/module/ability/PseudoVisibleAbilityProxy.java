/*
 * Implements VisibleAbilityInterface with methods that do nothing and log nothing, except
 * startVisible and initVisible, which write an info log. Queries give fixed empty results: empty
 * strings, false, or a new empty Bundle.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.List;

public class PseudoVisibleAbilityProxy implements VisibleAbilityInterface {

    @Override
    public void destroy() {
    }

    @Override
    public void getVisibleInfo() {
    }

    @Override
    public void hideCornerMark() {
    }

    @Override
    public void initConnector() {
    }

    @Override
    public String syncGetVisibleInfo() {
        // An empty string, not null, so a caller can call String methods on the result without a
        // null check.
        return "";
    }

    @Override
    public String getCachedVisibleInfo() {
        return "";
    }
    @Override
    public String getCachedVisibleFullInfo() {
        return "";
    }

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    @Override
    public void registerCallback(VisibleAbilityInterface.Callback callback) {
    }

    @Override
    public void releaseVisible() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void startVisible(Bundle bundle) {
        KitLog.info("PseudoVisibleAbilityProxy", "pseudo startVisible");
    }

    @Override
    public void stopVisible() {
    }

    @Override
    public Bundle execute(Bundle bundle) {
        // A fresh Bundle on each call, so changes a caller makes to it do not reach later results;
        // the input bundle is not read.
        return new Bundle();
    }

    @Override
    public boolean isAutoMode() {
        return false;
    }

    @Override
    public void initVisible(Bundle bundle, List visibleIdList) {
        KitLog.info("PseudoVisibleAbilityProxy", "pseudo initVisible");
    }

}
