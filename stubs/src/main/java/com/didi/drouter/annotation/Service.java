/*
 * Stand-in for the router library's service annotation (the served library names its classes
 * differently from the ones the app calls): marks a class that serves the given interfaces.
 */
package com.didi.drouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service implementation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
    /**
     * The interfaces that the class serves.
     *
     * @return the interfaces
     */
    Class<?>[] function();
}
