/*
 * Functional callback reporting a service connection result as a code and message.
 */
package com.huawei.draleria.carhop.listener;

@FunctionalInterface
public interface ServiceConnectionCallBack {
    void onResult(int resultCode, String message);
}
