package com.huawei.hicar.common.app.powerkit.client;

import car.power.PowerKitManager;

/**
 * 抽象化的资源释放客户端
 */
public abstract class AbstractResourceClient {
    /**
     * AbstractResourceClient constructor
     *
     * @param resourceClientListener PowerKitManager.PowerKitFacade
     */
    public AbstractResourceClient(PowerKitManager.PowerKitFacade resourceClientListener) {
        // A null facade is allowed; every resource call below then returns without doing anything.
        this.mResourceClientListener = resourceClientListener;
    }

    /**
     * init.
     */
    public abstract void init();

    /**
     * destroy.
     */
    public abstract void destroy();

    /**
     * PowerKitManager.PowerKitFacade mResourceClientListener
     */
    private PowerKitManager.PowerKitFacade mResourceClientListener;

    /**
     * apply resource
     *
     * @param resKey  res key
     * @param timeout timeout
     */
    public void applyResource(String resKey, int timeout) {
        if (mResourceClientListener == null) {
            return;
        }
        mResourceClientListener.applyResource(resKey, timeout);
    }

    /**
     * release resource
     *
     * @param resKey String
     * @param num    int
     */
    public void releaseResource(String resKey, int num) {
        if (mResourceClientListener == null) {
            return;
        }
        mResourceClientListener.unapplyResource(resKey, num);
    }

    /**
     * Applies resources again.
     */
    public void restartApply() {
        if (mResourceClientListener == null) {
            return;
        }
        // This pairs with stopApplyTemporary: stopApply releases resources for a while, and
        // restartApply applies them again.
        mResourceClientListener.restartApply();
    }

    /**
     * Temporarily releases applied resources.
     */
    public void stopApplyTemporary() {
        if (mResourceClientListener == null) {
            return;
        }
        mResourceClientListener.stopApply();
    }
}
