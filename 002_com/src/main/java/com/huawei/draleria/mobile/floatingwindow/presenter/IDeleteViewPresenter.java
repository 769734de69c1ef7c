/*
 * Presenter that DeleteView.destroy delegates to for releasing resources.
 */
package com.huawei.draleria.mobile.floatingwindow.presenter;

/**
 * UI层展示delete视图
 *
 */
public interface IDeleteViewPresenter {
    void doDestroy();
}
