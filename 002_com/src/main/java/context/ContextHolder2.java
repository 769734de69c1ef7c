/*
 * Holds a replaceable Context and calls listeners when one is set. A listener added while a
 * context already exists is called at once and is then kept for later setContext calls. The
 * volatile field and copy-on-write set allow reads and iteration without locking.
 */
package context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Context holder to pass Context info around.
 */
public final class ContextHolder2 {
    private volatile Context context;
    private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

    public void addOnContextAvailableListener(@NonNull OnContextAvailableListener listener) {
        if (context != null) {
            // always has non-null context.
            listener.onContextAvailable(context);
        }
        listeners.add(listener);
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
        // triggers callback.
        for (OnContextAvailableListener listener : listeners) {
            listener.onContextAvailable(context);
        }
    }

    /**
     * Does not notify listeners; getContext returns null until setContext is called again.
     */
    public void clearContext() {
        this.context = null;
    }

    @Nullable
    public Context getContext() {
        return context;
    }

    public void removeOnContextAvailableListener(@NonNull OnContextAvailableListener listener) {
        listeners.remove(listener);
    }
}
