/*
 * Keeps integer counts under single int keys and under ordered pairs of int keys, in two separate
 * tables that clear empties together. Missing keys read as 0, and each put overwrites the stored
 * value rather than adding to it.
 */
package app.util2;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CountTable {
    /**
     * Exposed directly, and getSingles returns this same array, so changes made through it show up
     * here.
     */
    public final SparseIntArray singles;
    public final Map<PairKey, Integer> pairs;

    public CountTable() {
        this.singles = new SparseIntArray();
        this.pairs = new HashMap<>();
    }

    public int getSingle(int key) {
        return this.singles.get(key, 0);
    }

    public SparseIntArray getSingles() {
        return this.singles;
    }

    public void putSingle(int key, int value) {
        this.singles.put(key, value);
    }

    public int getPairCount(int key1, int key2) {
        // Each call builds a new PairKey, and the lookup matches by value through equals and
        // hashCode. Order matters: (1, 2) and (2, 1) are separate keys.
        Integer result = this.pairs.getOrDefault(new PairKey(key1, key2), 0);
        if (result == null) {
            return 0;
        }
        return result.intValue();
    }

    public void putPair(int key1, int key2, int value) {
        this.pairs.put(new PairKey(key1, key2), Integer.valueOf(value));
    }

    public void clear() {
        this.singles.clear();
        this.pairs.clear();
    }

    public static class PairKey {
        public final int first;
        public final int second;

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires exactly the same class, so an instance of a subclass never equals a
            // PairKey.
            if (getClass() == obj.getClass() && (obj instanceof PairKey)) {
                PairKey pairKey = (PairKey) obj;
                if (this.first == pairKey.first && this.second == pairKey.second) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override // java.lang.Object
        public int hashCode() {
            // Consistent with equals, since both use only first and second.
            return Objects.hash(Integer.valueOf(this.first), Integer.valueOf(this.second));
        }

        public PairKey(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }
}
