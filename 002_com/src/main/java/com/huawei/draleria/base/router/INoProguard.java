package com.huawei.draleria.base.router;

/**
 * Marks a router provider whose class and members must keep their names, because the router
 * finds the provider by name at run time.
 *
 */
public interface INoProguard {
}
