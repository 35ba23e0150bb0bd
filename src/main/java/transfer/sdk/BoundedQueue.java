/*
 * FIFO queue holding at most capacity active items. Extra elements wait in an unbounded overflow
 * list and are promoted one at a time as the head is polled. offer, poll and clear lock on the
 * lock object; peek reads the head without it.
 */
package transfer.sdk;

import java.util.ArrayList;
import java.util.List;

public class BoundedQueue {
    private List items;
    private List overflow;
    private int capacity;
    private Integer lock;

    public BoundedQueue() {
        capacity = 5;
        lock = Integer.valueOf(0);
        items = new ArrayList();
        overflow = new ArrayList();
    }

    /**
     * Capacity first takes the default of 5 and is then replaced by i.
     */
    public BoundedQueue(int i) {
        {
            capacity = 5;
        }
        lock = Integer.valueOf(0);
        items = new ArrayList();
        overflow = new ArrayList();
        capacity = i;
    }

    public Object peek() {
        return items.size() != 0 ? items.get(0) : null;
    }

    // Returns true only when the element went straight into the active items
    public boolean offer(Object obj) {
        if(obj == null) return false;
        boolean added = false;
        synchronized(lock) {
            // With capacity 5 and five items already active, a sixth element goes to overflow and
            // offer returns false. A null element is refused outright.
            if(items.size() >= capacity)
                overflow.add(obj);
            else {
                items.add(obj);
                added = true;
            }
        }
        return added;
    }

    /**
     * poll discards the current head and returns the new head, not the removed element. For
     * example, with capacity 2, items [a,b] and overflow [c], poll drops a, moves c in, and
     * returns b.
     */
    public Object poll() {
        synchronized(lock) {
            if(items.size() > 0)
                items.remove(0);
            if(items.size() < capacity && overflow.size() > 0)
                items.add(overflow.remove(0));
            return items.size() <= 0 ? null : items.get(0);
        }
    }

    public void clear() {
        synchronized(lock) {
            items.clear();
            overflow.clear();
        }
    }
}
