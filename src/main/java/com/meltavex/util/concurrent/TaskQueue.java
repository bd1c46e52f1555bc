package com.meltavex.util.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The bounded work queue of the app's thread pools: once CAPACITY tasks wait, the pool's
 * rejection policy decides (the pools here drop the oldest).
 */
public class TaskQueue extends LinkedBlockingQueue<Runnable> {

    private static final int CAPACITY = 64;

    public TaskQueue() {
        // Once 64 tasks wait, offer returns false and the pool's rejection handler runs; put would
        // block instead.
        super(CAPACITY);
    }
}
