package com.huawei.hiassistant.platform.base.util;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A Blocking Deque with a maximum size
 */
public class FixedLinkedBlockingDeque<E> {

    private final Object lock = new Object();
    private LinkedBlockingDeque<E> linkedBlockingDeque;
    private int maxSize;

    /**
     * construct method
     *
     * @param size size of the deque
     */
    public FixedLinkedBlockingDeque(int size) {
        // Capacity equals maxSize, so a plain offer would fail when full; offer below frees a slot
        // first.
        linkedBlockingDeque = new LinkedBlockingDeque<>(size);
        this.maxSize = size;
    }

    /**
     * put element into deque
     *
     * @param element element to be inserted
     * @return true of insertion is successful
     */
    public boolean offer(E element) {
        // Rejected up front because LinkedBlockingDeque throws NullPointerException for null
        // elements.
        if (element == null) {
            return false;
        }

        synchronized (lock) {
            // When full, the head (oldest) element is dropped so the new one fits. The lock keeps
            // the check, poll and offer together across offer calls.
            if (linkedBlockingDeque.size() >= maxSize) {
                linkedBlockingDeque.poll();
            }
            return linkedBlockingDeque.offer(element);
        }

    }

    /**
     * clear the deque
     */
    public void clear() {
        linkedBlockingDeque.clear();
    }

    /**
     * check whether deque contains the element
     *
     * @param e input element
     * @return return true if deque contains the element
     */
    public boolean contains(E e) {
        return linkedBlockingDeque.contains(e);
    }

    /**
     * check whether deque is empty
     *
     * @return true if deque is empty
     */
    public boolean isEmpty() {
        return linkedBlockingDeque.isEmpty();
    }

    /**
     * retrieve and delete the element
     *
     * @return the element retrieved from deque
     */
    public E poll() {
        return linkedBlockingDeque.poll();
    }

    /**
     * get the deque size
     *
     * @return size of deque
     */
    public int size() {
        return linkedBlockingDeque.size();
    }
}
