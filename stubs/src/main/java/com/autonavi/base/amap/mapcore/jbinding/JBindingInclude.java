/*
 * Stand-in for an annotation of the map SDK's native bindings (not in the served map jar): marks
 * members that its native code reaches, so that they are kept.
 */
package com.autonavi.base.amap.mapcore.jbinding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept for native code.
 */
@Retention(RetentionPolicy.CLASS)
public @interface JBindingInclude {
}
