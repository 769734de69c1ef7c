/*
 * Holds the int codes that directive handlers return, 0 to continue and 1 to stop; it cannot be
 * instantiated.
 */
package com.huawei.draleria.fusionvoice.directive;

public class ExecuteResult {
    /**
     * 执行结果值，STOP表示应立即返回，CONTINUE表示可继续执行
     */
    public static final int EXECUTE_RESULT_CONTINUE = 0;

    /**
     * 执行结果，表示直接返回
     */
    public static final int EXECUTE_RESULT_STOP = 1;

    private ExecuteResult() {
    }
}
