/*
 * Contract for a group of directive handlers, with one clear() hook.
 */
package com.huawei.hicar.carvoice.intent;

/**
 * 同一个domain的function接口定义
 */
public interface DirectiveGroupInterface {
    void clear();
}
