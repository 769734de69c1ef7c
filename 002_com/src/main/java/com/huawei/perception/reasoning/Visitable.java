/*
 * Base for objects that accept a visitor; both hooks do nothing, so subclasses override only the
 * ones they need.
 */
package com.huawei.perception.reasoning;

public class Visitable {
    public void acceptStart(RequestVisitor session) {

    }

    public void acceptEnd(RequestVisitor session) {

    }
}
