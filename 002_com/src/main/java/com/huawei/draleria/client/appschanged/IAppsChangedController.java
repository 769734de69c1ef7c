/*
 * Contract for a source of app entries that loads them, reports additions, changes and removals
 * per package, and is torn down with destroy().
 */
package com.huawei.draleria.client.appschanged;

import com.huawei.draleria.client.bean.SpinnerAdapterData;

import java.util.List;

public interface IAppsChangedController {
    public enum ChangeEventType {
        ADD,
        CHANGE,
        REMOVE
    }

    void addChangeListener(IAppsListener iAppsListener);

    void destroy();

    List<SpinnerAdapterData> getApps();

    /**
     * Default does nothing; implementations that need an ordering override it.
     */
    default void sortApps() {
    }

    void updateApps();

    public interface IAppsListener {
        /**
         * packageName is the package the change event concerns.
         */
        void onAppsChanged(ChangeEventType changeEventType, String packageName);

        /**
         * Called once loading of the app list has finished.
         */
        void onAppsLoaded();
    }
}
