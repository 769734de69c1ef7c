package com.huawei.draleria.mobile.split.cardview.introduce;

import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;

/**
 * introduce presenter interface
 */
public interface IIntroducePresenter {
    /**
     * Init Introduce card, get data
     *
     * @param listener Interface must be presented when view listener
     */
    void init(ViewChangeListener listener);

    /**
     * destroy introduce presenter
     *
     * @param listener Interface must be destroyed when view listener
     */
    void destroy(ViewChangeListener listener);

    /**
     * Deal with click events
     *
     * @param where where from
     */
    void clickEvent(String where);
}
