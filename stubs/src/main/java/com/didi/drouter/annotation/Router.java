/*
 * Stand-in for the router library's route annotation: marks an activity that a path opens.
 */
package com.didi.drouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a route target.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    /**
     * The path that opens the class.
     *
     * @return the path
     */
    String path();
}
