/*
 * Base for resource clients that forward apply, release, restart and temporary-stop requests to
 * one listener given at construction. Subclasses supply init and destroy. Each forwarding method
 * reads the listener into a local and returns without action when it is null, so a client built
 * with a null listener drops every call.
 */
package com.huawei.draleria.common.powerkit.client;

import powerresource.PowerResourceManager;

public abstract class AbstractResourceClient {
    private PowerResourceManager.ResourceClientListener mResourceClientListener;

    public abstract void destroy();

    public abstract void init();

    public AbstractResourceClient(PowerResourceManager.ResourceClientListener resourceClientListener) {
        this.mResourceClientListener = resourceClientListener;
    }

    public void applyResource(String resource, int type) {
        // The null check and the call both use this one local reference, and the same pattern
        // repeats in each method below.
        PowerResourceManager.ResourceClientListener resourceClientListener = this.mResourceClientListener;
        if (resourceClientListener == null) {
            return;
        }
        resourceClientListener.onApply(resource, type);
    }

    public void releaseResource(String resource, int type) {
        PowerResourceManager.ResourceClientListener resourceClientListener = this.mResourceClientListener;
        if (resourceClientListener == null) {
            return;
        }
        resourceClientListener.onRelease(resource, type);
    }

    public void restartApply() {
        PowerResourceManager.ResourceClientListener resourceClientListener = this.mResourceClientListener;
        if (resourceClientListener == null) {
            return;
        }
        resourceClientListener.onRestart();
    }

    public void stopApplyTemporary() {
        PowerResourceManager.ResourceClientListener resourceClientListener = this.mResourceClientListener;
        if (resourceClientListener == null) {
            return;
        }
        resourceClientListener.onStopTemporary();
    }
}
