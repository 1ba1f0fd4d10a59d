/*
 * A set of pending objects guarded by the instance lock. awaitEmpty blocks until remove or clear
 * empties the set.
 */
package cn.norvavio.work.base.contacts.common;

import java.util.LinkedList;

public class PendingQueue {
    private LinkedList<Object> items = new LinkedList<Object>();

    public PendingQueue() {
    }

    public synchronized void clear() {
        try {
            items.clear();
            notify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void add(Object message) {
        // Duplicates by equals are ignored, so an object counts once however often it is added.
        if (!items.contains(message)) {
            items.add(message);
            return;
        }
    }

    public synchronized void awaitEmpty() {
        try {
            // The loop rechecks the size after each wake-up. An interrupt is caught and printed,
            // so the method can return while items remain.
            while (items.size() > 0) {
                wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void remove(Object message) {
        try {
            items.remove(message);
            if (items.size() == 0) {
                // notify wakes one waiting thread only, and only when the set has just become
                // empty.
                notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
