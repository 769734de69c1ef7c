/*
 * Maps primitive long keys to values using separate chaining: each bucket holds a singly linked
 * list of Entry nodes. put, get and remove all pick the bucket the same way: they XOR the key's
 * high and low 32 bits, mask the result non-negative and take it modulo capacity. put adds new
 * keys at the head of a chain and doubles the capacity once the size passes the threshold. resize
 * rehashes every node into a new array and resets the threshold to four thirds of the new
 * capacity. A stored null value reads the same as an absent key.
 */
package app.collect;

import java.util.Arrays;

public final class LongHashMap<T> {
    private int capacity;
    /**
     * The threshold is larger than the capacity: 16 buckets give 21, so the 22nd distinct key
     * doubles the table to 32 buckets with a threshold of 42.
     */
    private int threshold;
    private Entry<T>[] buckets;
    private int size;

    public T put(long key, T value) {
        // Example with capacity 16: key 5 maps to bucket 5. Key 1L<<32 folds to 0x100000001, which
        // casts to int 1, so it lands in bucket 1.
        int iHashCode = (((int) (key ^ (key >>> 32))) & Integer.MAX_VALUE) % this.capacity;
        Entry<T> head = this.buckets[iHashCode];
        Entry<T> next = head;
        while (true) {
            Entry<T> current = next;
            if (current != null) {
                if (current.key != key) {
                    next = current.next;
                } else {
                    // For an existing key the value is replaced in place, and the size and chain
                    // order stay the same.
                    T oldValue = current.value;
                    current.value = value;
                    return oldValue;
                }
            } else {
                // The new node becomes the head of the chain, with the old head linked behind it.
                this.buckets[iHashCode] = new Entry<>(key, value, head);
                if (++this.size > this.threshold) {
                    resize(this.capacity * 2);
                }
                return null;
            }
        }
    }

    public T get(long key) {
        Entry<T> entry;
        int iHashCode = (((int) (key ^ (key >>> 32))) & Integer.MAX_VALUE) % this.capacity;
        Entry<T> next = this.buckets[iHashCode];
        while (true) {
            entry = next;
            if (entry == null || entry.key == key) {
                break;
            }
            next = entry.next;
        }
        if (entry != null) {
            return entry.value;
        }
        return null;
    }

    public T remove(long key) {
        int iHashCode = (((int) (key ^ (key >>> 32))) & Integer.MAX_VALUE) % this.capacity;
        Entry<T> entry = this.buckets[iHashCode];
        Entry<T> previous = null;
        while (entry != null) {
            Entry<T> next = entry.next;
            if (entry.key != key) {
                previous = entry;
                entry = next;
            } else {
                // Removing the first node moves the bucket head; otherwise the predecessor is
                // relinked past the node.
                if (previous == null) {
                    this.buckets[iHashCode] = next;
                } else {
                    previous.next = next;
                }
                this.size--;
                return entry.value;
            }
        }
        return null;
    }

    public void clear() {
        this.size = 0;
        // Keeps the bucket array and its capacity; only the chains are dropped.
        Arrays.fill(this.buckets, (Object) null);
    }

    public void ensureCapacity(int newCapacity) {
        // Sizes the table for newCapacity keys without a later resize: newCapacity = 30 gives 50 buckets and threshold
        // 66. A value below the current capacity shrinks the table.
        resize((newCapacity * 5) / 3);
    }

    public void resize(int newCapacity) {
        Entry<T>[] entryArr = new Entry[newCapacity];
        int length = this.buckets.length;
        for (int bucketIndex = 0; bucketIndex < length; bucketIndex++) {
            Entry<T> entry = this.buckets[bucketIndex];
            while (true) {
                Entry<T> current = entry;
                if (current != null) {
                    long key = current.key;
                    // The index is taken against the new capacity, so a node may move to another
                    // bucket. Nodes are pushed onto chain heads, which reverses their order within
                    // each chain.
                    int index = (((int) (key ^ (key >>> 32))) & Integer.MAX_VALUE) % newCapacity;
                    Entry<T> next = current.next;
                    current.next = entryArr[index];
                    entryArr[index] = current;
                    entry = next;
                } else {
                    break;
                }
            }
        }
        this.buckets = entryArr;
        this.capacity = newCapacity;
        this.threshold = (newCapacity * 4) / 3;
    }

    /**
     * initialCapacity must be above zero, because every index is a remainder modulo capacity.
     */
    public LongHashMap(int initialCapacity) {
        this.capacity = initialCapacity;
        this.threshold = (initialCapacity * 4) / 3;
        this.buckets = new Entry[initialCapacity];
    }

    public LongHashMap() {
        this(16);
    }

    static final class Entry<T> {
        final long key;
        T value;
        Entry<T> next;

        Entry(long key, T value, Entry<T> next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }
}
