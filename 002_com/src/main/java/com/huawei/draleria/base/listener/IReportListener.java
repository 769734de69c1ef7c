/*
 * Callback reporting an opened app by package name and int open type.
 */
package com.huawei.draleria.base.listener;

public interface IReportListener {
    void onReportOpenApp(String packageName, int openType);
}
