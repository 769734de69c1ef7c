/*
 * Declares start, stop and destroy operations for a location source.
 */
package com.huawei.draleria.base.amaplocation;

public interface IDraleRiaLocation {
    void destroyLocation();

    void startLocation();

    void stopLocation();
}
