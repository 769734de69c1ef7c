package app.media.state;

import android.os.Bundle;

/**
 * Mutable holder for a card's label, enabled flag, priority and extras; the defaults are disabled,
 * priority 0 and no extras.
 */
public class CardParams2 {
    private String label;
    private boolean enabled = false;
    private int priority = 0;
    private Bundle extras = null;

    public Bundle getExtras() {
        // With no extras set, each call returns a new empty Bundle, so writes to it are not kept.
        return (extras == null) ? new Bundle() : extras;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setLabel(String label) {
        this.label = label;
    }
}
