/*
 * Wraps a ThreadPoolExecutor that accepts only RunnablePool tasks. A canceled task is dropped when
 * submitted, and remove pulls a queued task back out.
 */
package com.obvelia.roster.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadPool {

    /**
     * The cancel flag is checked at submission. A task that is already running stops only if its
     * own run() checks isCanceled().
     */
    public static abstract class RunnablePool implements Runnable {

        private final AtomicBoolean mIsCanceled = new AtomicBoolean();

        public boolean isCanceled() {
            return mIsCanceled.get();
        }

        public void cancel() {
            mIsCanceled.set(true);
        }
    }

    protected static final int KEEP_ALIVE = 1;
    protected static final int MAXIMUM_QUEUE_SIZE = 128;
    protected static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected ThreadPoolExecutor mExecutor;

    protected ThreadPool(int corePoolSize, int maximumPoolSize) {
        mExecutor = getDefaultExecutor(corePoolSize, maximumPoolSize);
    }

    public ThreadPool() {
        // With 4 cores, this gives 9 core threads and at most 17 threads.
        this(CPU_COUNT * 2 + 1, CPU_COUNT * 4 + 1);
    }

    protected LinkedBlockingQueue<Runnable> getDefaultQueue() {
        // With a bounded queue of 128, threads beyond the core count start only when the queue is
        // full. A task arriving when both the queue and the max pool size are full is rejected.
        return new LinkedBlockingQueue<>(MAXIMUM_QUEUE_SIZE);
    }

    protected ThreadFactory getDefaultThreadFactory() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(Thread.MAX_PRIORITY);
                return t;
            }
        };
    }

    private ThreadPoolExecutor getDefaultExecutor(int corePoolSize, int maximumPoolSize) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, KEEP_ALIVE, TimeUnit.SECONDS,
                getDefaultQueue(), getDefaultThreadFactory()) {
            @Override
            public void execute(Runnable command) {

                // Casts without a check, so a plain Runnable throws ClassCastException here. A
                // canceled task is silently skipped.
                if (!((RunnablePool) command).isCanceled()) {
                    super.execute(command);
                }
            }
        };
    }

    public void execute(RunnablePool command) {
        try {
            mExecutor.execute(command);
        } catch (RejectedExecutionException exc) {
            // A rejected task is only printed and is lost.
            exc.printStackTrace();
        }
    }

    public void shutdown() {
        mExecutor.shutdown();
    }

    /**
     * Cancels the task, removes it from the queue if it has not started, and drops any posts of it
     * from the main-thread handler. A null argument does nothing.
     */
    public void remove(RunnablePool runnable) {

        if (runnable != null) {

            runnable.cancel();

            mExecutor.remove(runnable);

            mHandler.removeCallbacks(runnable);
        }
    }
}
