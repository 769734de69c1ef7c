/*
 * The constructor ignores its string; acceptStart calls only visit on a non-null session, and
 * acceptEnd keeps the empty inherited hook.
 */
package com.huawei.perception.reasoning;

public class UserResponse extends Visitable {
    public UserResponse(String s) {

    }

    @Override
    public void acceptStart(RequestVisitor session) {
        super.acceptStart(session);
        if (session != null) {
            session.visit(this);
        }
    }
}
