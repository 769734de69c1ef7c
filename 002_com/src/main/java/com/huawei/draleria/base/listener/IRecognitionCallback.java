/*
 * Receives a count with a list of address strings, and a finish string.
 */
package com.huawei.draleria.base.listener;

import java.util.List;

public interface IRecognitionCallback {

    void onAddressResult(int count, List<String> result);

    void onGetFinish(String result);
}
