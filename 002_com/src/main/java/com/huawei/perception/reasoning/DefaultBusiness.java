/*
 * Fallback story that supports no intent and ignores every request; the factory returns it for
 * unregistered intents and on reflection errors.
 */
package com.huawei.perception.reasoning;

public class DefaultBusiness extends BaseStory {
    @Override
    public boolean supports(String intent) {
        return false;
    }

    @Override
    public void processRequest(UserRequest request, RequestVisitor session) {

    }
}
