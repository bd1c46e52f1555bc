/*
 * Hands each job to one static pool of three threads; further jobs wait in the pool's unbounded
 * queue until a thread frees.
 */
package com.meltavex.tcamera.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for short background jobs.
 */
public class GlobalThreadPoolManager {

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static void addThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
