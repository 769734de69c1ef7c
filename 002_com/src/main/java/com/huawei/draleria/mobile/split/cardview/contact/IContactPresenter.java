package com.huawei.draleria.mobile.split.cardview.contact;

import android.view.View;

import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;

import java.util.List;

import notification.data.BitmapItemData;

/**
 * contact presenter interface
 */
public interface IContactPresenter {
    /**
     * Init contacts card, get data
     *
     * @param listener Interface must be presented when view listener
     */
    void init(ViewChangeListener listener);

    /**
     * Refresh contacts
     */
    void refreshContacts();

    /**
     * Get grid item view
     *
     * @return grid item view
     */
    List<BitmapItemData> getCarGridItemData();

    /**
     * destroy contact presenter
     *
     * @param listener Interface must be destroyed when view listener
     */
    void destroy(ViewChangeListener listener);

    /**
     * Deal with click events
     *
     * @param view View
     * @param where where from
     */
    void clickEvent(View view, String where);

    /**
     * Deal with item click events
     *
     * @param view View
     * @param position Position
     */
    void itemClickEvent(View view, int position);
}
