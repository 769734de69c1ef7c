package extra.cache;

import android.text.TextUtils;

import com.autonavi.extra.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of entries of type a, which can include nulls. Every method locks on the ExtraCache
 * class object, so all instances share one lock. joinDescriptions and firstNonNullValue skip null
 * entries, and clear empties the list.
 */
public class ExtraCache {
    /**
     * Within this class, only addNullEntry adds to the list, and it adds null, which is why the
     * readers check each entry for null.
     */
    private List<a> extras = new ArrayList<>();

    public final void addNullEntry() {
        // Because the lock is ExtraCache.class and not this, calls on different instances also
        // wait for each other.
        synchronized (ExtraCache.class) {
            if (this.extras != null) {
                this.extras.add(null);
            }
        }
    }

    public final void sweep() {
        synchronized (ExtraCache.class) {
            for (Object extra : this.extras) {
            }
        }
    }

    public final void pollEntries() {
        synchronized (ExtraCache.class) {
            for (Object extra : this.extras) {
            }
        }
    }

    public final void visitEntries() {
        synchronized (ExtraCache.class) {
            for (Object extra : this.extras) {
            }
        }
    }

    public final void iterateEntries() {
        synchronized (ExtraCache.class) {
            for (Object extra : this.extras) {
            }
        }
    }

    public final void clear() {
        synchronized (ExtraCache.class) {
            for (Object extra : this.extras) {
            }
            this.extras.clear();
        }
    }

    public final String joinDescriptions() {
        synchronized (ExtraCache.class) {
            StringBuffer buffer = new StringBuffer();
            // Each non-empty result of a() is appended and given a trailing semicolon if it lacks
            // one. For example, results "x" and "y;" give "x;y;", and null entries or empty
            // results add nothing.
            for (a extra : this.extras) {
                if (extra != null) {
                    String description = extra.a();
                    if (!TextUtils.isEmpty(description)) {
                        buffer.append(description);
                        if (!description.endsWith(";")) {
                            buffer.append(";");
                        }
                    }
                }
            }
            return buffer.toString();
        }
    }

    public final void drainEntries() {
        synchronized (ExtraCache.class) {
            for (Object extra : this.extras) {
            }
        }
    }

    public final void compactEntries() {
        synchronized (ExtraCache.class) {
            for (Object extra : this.extras) {
            }
        }
    }

    public final Object firstNonNullValue() {
        synchronized (ExtraCache.class) {
            // Walks the list in order and returns the first non-null result of b(). It returns
            // null if the list is empty or if every entry or result is null.
            for (a extra : this.extras) {
                if (extra != null) {
                    Object value = extra.b();
                    if (value != null) {
                        return value;
                    }
                }
            }
            return null;
        }
    }
}
