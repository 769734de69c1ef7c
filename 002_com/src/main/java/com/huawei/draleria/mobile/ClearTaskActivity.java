/*
 * Finishes itself and removes its task from recents immediately after creation, without setting
 * any layout.
 */
package com.huawei.draleria.mobile;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 启动后关闭自身的task
 *
 */
public class ClearTaskActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
