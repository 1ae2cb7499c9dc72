package com.alvolor.app.Utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Pools are static and created on first use. Tasks submitted from the main thread go to a pool,
 * while tasks from any other thread run inline on the caller.
 */
public class ThreadPoolUtil {
    private static int mThreadCount;
    private static ExecutorService mCachedThreadPool;
    private static ExecutorService mFixedThreadPool;
    private static ExecutorService mSingleThreadPool;
    private static ScheduledExecutorService mScheduledThreadPool;

    private static ThreadPoolUtil sInstance = null;

    /**
     * mThreadCount is set only here. Until getInstance() runs it is 0, and the first main-thread
     * addFixedTask then fails because newFixedThreadPool(0) throws IllegalArgumentException.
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
            if (mCachedThreadPool == null) {
                mCachedThreadPool = Executors.newCachedThreadPool();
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

    public static void addScheduledTask(Runnable task, long delay, TimeUnit unit) {
        // Off the main thread the delay is ignored and the task runs once, immediately.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            if (mScheduledThreadPool == null) {
                mScheduledThreadPool = Executors.newScheduledThreadPool(mThreadCount);
            }
            mScheduledThreadPool.schedule(task, delay, unit);
        }
    }

    public static void addScheduledTaskAtFixedRate(
            Runnable task,
            long initialDelay,
            long delay,
            TimeUnit unit
    ) {
        // Off the main thread the task runs once, immediately, with no repetition. Here delay is
        // the period between runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            if (mScheduledThreadPool == null) {
                mScheduledThreadPool = Executors.newScheduledThreadPool(mThreadCount);
            }
            mScheduledThreadPool.scheduleAtFixedRate(task, initialDelay, delay, unit);
        }
    }

}
