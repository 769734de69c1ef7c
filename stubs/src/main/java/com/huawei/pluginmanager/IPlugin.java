/*
 * Stand-in for the maker's plug-in framework: a plug-in that the framework loads.
 */
package com.huawei.pluginmanager;

/**
 * A loadable plug-in.
 */
public interface IPlugin {
}
