/*
 * Stand-in for the maker's app store installer service: marks a response field that the store
 * sends.
 */
package com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A transmitted field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InstallerNetTransmission {
}
