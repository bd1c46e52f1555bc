package com.meltavex.tcamera.android.gallery;

import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A copy of the platform AsyncTask: runs doInBackground on a worker thread and hands its result
 * to onPostExecute (or onCancelled) on the thread that owns the handler. Its parts are
 * BackgroundTask (the worker), TaskHandler, TaskMessage and TaskStatus.
 */
public abstract class AsyncBitmapTask<Params, Progress, Result> {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncBitmapTask #" + count.getAndIncrement());
        }
    };

    /**
     * The queue holds only 10 tasks. Threads beyond the 5 core ones start only when it is full.
     * When 128 threads are busy and the queue is full, the oldest waiting task is dropped without
     * running.
     */
    private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    /** Runs tasks in parallel. */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.SECONDS, poolWorkQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /** Runs tasks one at a time, in order; execute uses it. */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /** Two threads for image loads. */
    public static final Executor typeImage = Executors.newFixedThreadPool(2, threadFactory);

    private static final int MESSAGE_POST_RESULT = 0x1;

    /**
     * The handler is static and shared by every task of this class.
     */
    private static final TaskHandler handler = new TaskHandler();

    private final BackgroundTask worker;
    private final FutureTask future;

    private volatile TaskStatus status = TaskStatus.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        /**
         * Each runnable is wrapped so its end starts the next one. Only one task from this
         * executor is on the pool at a time, and tasks run in submission order.
         */
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A null active means nothing is running, so this submission starts the chain.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    public AsyncBitmapTask() {
        worker = new BackgroundTask() {
            public Object call() throws Exception {
                // This is set before any work so done() knows call() ran and does not post a
                // second result.
                taskInvoked.set(true);

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return postResult(doInBackground((Params[]) args));
            }
        };

        future = new FutureTask(worker) {
            @Override
            protected void done() {
                try {
                    // This posts only when call() never ran, for example after a cancel before
                    // start. In that case get() throws CancellationException and null is posted.
                    postResultIfNotInvoked((Result) get());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown on the thread that finished the
                    // future.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        handler.obtainMessage(MESSAGE_POST_RESULT, new TaskMessage(this, result)).sendToTarget();
        return result;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling the future, so finish() chooses onCancelled even when
        // a result was already computed.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    /** Runs the task on the serial executor. */
    public final AsyncBitmapTask<Params, Progress, Result> execute(Params... params) {
        return loadBitmap(SERIAL_EXECUTOR, params);
    }

    /** Runs the task on the given executor, for instance typeImage. */
    public final AsyncBitmapTask<Params, Progress, Result> loadBitmap(Executor exec, Params... params) {
        // A task runs once: only PENDING may start, and RUNNING or FINISHED throw.
        if (status != TaskStatus.PENDING) {
            switch (status) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed "
                        + "(a task can be executed only once)");
            default:
                break;
            }
        }

        status = TaskStatus.RUNNING;

        // onPreExecute runs on the calling thread before the work is queued.
        onPreExecute();

        // The arguments are set before the future is handed to the executor, so the worker sees
        // them.
        worker.args = params;
        exec.execute(future);

        return this;
    }

    void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // The status becomes FINISHED only after the callback has run.
        status = TaskStatus.FINISHED;
    }
}
