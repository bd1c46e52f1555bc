/*
 * Raw linked list that holds at most maxSize items when filled through addBounded or addFirst,
 * moving items dropped from the head into evicted; the inherited add and addLast do not enforce
 * the bound.
 */
package com.meltavex.tcamera.android.publisher.photo;

import java.util.LinkedList;

public class BoundedLinkedList extends LinkedList {
    private final int maxSize;

    public LinkedList evicted;

    public BoundedLinkedList(final int maxSize) {
        super();
        this.maxSize = maxSize;
        this.evicted = new LinkedList();
        trimTo(maxSize);
    }

    /**
     * Removes items from the head until size is at most maxSize, appending each one to evicted in
     * removal order.
     */
    public void trimTo(final int maxSize) {
        while (size() > maxSize) {
            Object removeFirst = removeFirst();
            this.evicted.add(removeFirst);
        }
    }

    public void addBounded(Object e) {
        if (this.size() < this.maxSize) {
            super.add(e);
        } else if (this.size() >= this.maxSize) {
            // Example with maxSize 3 and [a,b,c]: a moves to evicted, then d is appended, giving
            // [b,c,d].
            this.trimTo(this.maxSize - 1);
            super.add(e);
        }
    }

    @Override
    public void addFirst(Object e) {

        if (this.size() < this.maxSize) {
            super.addFirst(e);
        } else if (this.size() >= this.maxSize) {
            // This still evicts from the head, so [a,b,c] with addFirst(d) becomes [d,b,c].
            this.trimTo(this.maxSize - 1);
            super.addFirst(e);

        }
    }

    @Override
    public void clear() {
        super.clear();
        if (evicted != null) {
            evicted.clear();
        }
    }

    @Override
    public Object removeFirst() {
        if (this.size() > 0) {
            return super.removeFirst();
        } else {
            // After the message, the inherited call throws NoSuchElementException; this holds for
            // removeLast too.
            System.err.println("列表为空！！！");
            return super.removeFirst();
        }
    }

    @Override
    public Object removeLast() {
        if (this.size() > 0) {
            return super.removeLast();
        } else {
            System.err.println("列表为空！！！");
            return super.removeLast();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.size(); i++) {
            sb.append(this.get(i) + " ");
        }
        return sb.toString();
    }

}
