package com.huawei.hiassistant.platform.base.northinterface.visible;

/**
 * The visible (what is on screen) part of the voice kit SDK.
 */
public interface VisibleInterface {
}
