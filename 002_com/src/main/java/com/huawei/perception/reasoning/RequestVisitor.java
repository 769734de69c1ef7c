package com.huawei.perception.reasoning;

/**
 * The session that follows a story's requests and responses: each one is visited, and a request
 * also at its start and its end.
 */
public interface RequestVisitor {
    /**
     * A request or response of the session.
     *
     * @param visitable the request or response
     */
    void visit(Visitable visitable);

    /**
     * A request starts.
     *
     * @param request the request
     */
    void visitStart(UserRequest request);

    /**
     * A request ends.
     *
     * @param request the request
     */
    void visitEnd(UserRequest request);
}
