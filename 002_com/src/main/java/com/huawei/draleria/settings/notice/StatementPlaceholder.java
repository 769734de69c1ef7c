package com.huawei.draleria.settings.notice;

/**
 * 声明占位类
 */

public final class StatementPlaceholder {
}
