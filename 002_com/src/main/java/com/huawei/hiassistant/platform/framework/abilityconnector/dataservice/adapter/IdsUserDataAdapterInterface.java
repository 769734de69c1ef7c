package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;

/**
 * Turns the user data a client uploads into the bundle that the data service (IDS) stores;
 * UserDataAdapterFactory picks the implementation by the data type.
 */
public interface IdsUserDataAdapterInterface {
    /**
     * Whether the client's data can be uploaded this way.
     *
     * @param uploadMethod the upload method ("cloud", "local", ...)
     * @return true when the data is valid for that method
     */
    boolean isDataValid(String uploadMethod);

    /**
     * Builds the bundle handed to the data service, keyed by the upload method.
     *
     * @param uploadMethod the upload method
     * @param userData the data values, as handleUserData gave them
     * @return the bundle to upload
     */
    Bundle assembleIdsData(String uploadMethod, String userData);

    /**
     * Reads the data values from the client's bundle.
     *
     * @return the values to upload
     */
    String handleUserData();
}
