package com.alvolor.app.Utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Pools are static and created on first use. Tasks submitted from the main thread go to a pool,
 * while tasks from any other thread run inline on the caller. Scheduled tasks always go to the
 * scheduled pool, so their delay and repetition hold from any thread.
 */
public class ThreadPoolUtil {
    private static int mThreadCount = 3;
    private static ExecutorService mCachedThreadPool;
    private static ExecutorService mFixedThreadPool;
    private static ExecutorService mSingleThreadPool;
    private static ScheduledExecutorService mScheduledThreadPool;

    private static ThreadPoolUtil sInstance = null;

    /**
     * mThreadCount starts at 3, so the static task methods work before getInstance() runs.
     */
    private ThreadPoolUtil() {
        mThreadCount = 3;
        mCachedThreadPool = null;
        mFixedThreadPool = null;
        mSingleThreadPool = null;
        mScheduledThreadPool = null;
    }

    /**
     * Creating the instance only sets the pool size to 3, since every task method is static.
     */
    public static ThreadPoolUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolUtil();
        }
        return sInstance;
    }

    public static void addCachedTask(Runnable task) {
        addCachedTask(task, false);
    }

    // Off the main thread the task runs inline unless useBg is set
    public static void addCachedTask(Runnable task, boolean useBg) {
        if (!useBg && Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            synchronized (ThreadPoolUtil.class) {
                if (mCachedThreadPool == null) {
                    mCachedThreadPool = Executors.newCachedThreadPool();
                }
            }
            mCachedThreadPool.execute(task);
        }
    }

    public static void addSingleTask(Runnable task) {
        // Off the main thread the task runs inline and blocks the caller. Single-thread ordering
        // holds only among main-thread submissions.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            if (mSingleThreadPool == null) {
                mSingleThreadPool = Executors.newSingleThreadExecutor();
            }
            mSingleThreadPool.execute(task);
        }
    }

    public static void addFixedTask(Runnable task) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            if (mFixedThreadPool == null) {
                mFixedThreadPool = Executors.newFixedThreadPool(mThreadCount);
            }
            mFixedThreadPool.execute(task);
        }
    }

    public static synchronized void addScheduledTask(Runnable task, long delay, TimeUnit unit) {
        if (mScheduledThreadPool == null) {
            mScheduledThreadPool = Executors.newScheduledThreadPool(mThreadCount);
        }
        mScheduledThreadPool.schedule(task, delay, unit);
    }

    public static synchronized void addScheduledTaskAtFixedRate(
            Runnable task,
            long initialDelay,
            long delay,
            TimeUnit unit
    ) {
        // Here delay is the period between runs.
        if (mScheduledThreadPool == null) {
            mScheduledThreadPool = Executors.newScheduledThreadPool(mThreadCount);
        }
        mScheduledThreadPool.scheduleAtFixedRate(task, initialDelay, delay, unit);
    }

}
