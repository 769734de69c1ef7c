/*
 * Request value with public mutable fields that takes part in a visitor scheme. acceptStart and
 * acceptEnd each run the inherited hook. Then, for a non-null session, they call visit followed by
 * visitStart or visitEnd respectively.
 */
package com.huawei.perception.reasoning;

import com.huawei.deviceai.nlu.slot.Slot;

import java.util.List;

public class UserRequest extends Visitable {
    public String text;

    public String intent;

    public boolean isChangeIntent;

    public List<Slot> entities;

    /**
     * No constructor sets it, so it stays false unless assigned; AddressBusiness uses it as the
     * force-return flag.
     */
    public boolean flagged;
    public UserRequest(String basicsText, String intent, List<Slot> entities) {
        // The three-argument form sets isChangeIntent to false.
        this(basicsText, intent, entities, false);
    }

    public UserRequest(String basicsText, String intent, List<Slot> entities, boolean isChangeIntent) {
        this.text = basicsText;
        this.intent = intent;
        this.entities = entities;
        this.isChangeIntent = isChangeIntent;
    }

    @Override
    public void acceptStart(RequestVisitor session) {
        super.acceptStart(session);
        // A null session is skipped silently after the inherited hook has run.
        if (session != null) {
            session.visit(this);
            session.visitStart(this);
        }
    }

    @Override
    public void acceptEnd(RequestVisitor session) {
        super.acceptEnd(session);
        if (session != null) {
            session.visit(this);
            session.visitEnd(this);
        }
    }

    @Override
    public String toString() {
        return "UserRequest{"
            + "text='" + text + '\''
            + ", intent='" + intent + '\''
            + ", isChangeIntent=" + isChangeIntent
            + ", entities=" + entities
            + '}';
    }
}
