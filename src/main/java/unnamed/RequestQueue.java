/*
 * A first-in, first-out list of pending StatusUpdate objects; poll removes the head, and
 * hasPending checks for one without removing it.
 */
package unnamed;

import java.util.LinkedList;

public final class RequestQueue {
    public final LinkedList<StatusUpdate> queue = new LinkedList<StatusUpdate>();

    public final StatusUpdate poll() {
        return queue.poll();
    }
    
    public final boolean hasPending() {
        return queue.peekFirst() != null;
    }
}
