/*
 * Checks that ThreadPoolUtil's static task methods run work without a prior call to getInstance.
 * It also checks that scheduled tasks honour their delay and repeat, whether they are scheduled
 * from the test thread or from another thread.
 */
package com.alvolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.app.Utils.ThreadPoolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolUtilTest {

    @Test
    public void eachTaskMethodRunsItsTaskFromTheMainThreadWithoutGetInstance() throws Exception {
        // One count per submission; the await fails if any of the four tasks never runs.
        CountDownLatch latch = new CountDownLatch(4);
        ThreadPoolUtil.addFixedTask(latch::countDown);
        ThreadPoolUtil.addCachedTask(latch::countDown);
        ThreadPoolUtil.addCachedTask(latch::countDown, true);
        ThreadPoolUtil.addSingleTask(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void scheduledTasksKeepDelayAndRepeatFromAnyThread() throws Exception {
        assertScheduled();
        Thread other = new Thread(() -> {
            try {
                assertScheduled();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // An assertion that fails in the other thread would not fail the test by itself, so the
        // handler keeps it and it is rethrown after join.
        final Throwable[] failure = new Throwable[1];
        other.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        other.start();
        other.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    private static void assertScheduled() throws InterruptedException {
        CountDownLatch delayed = new CountDownLatch(1);
        long start = System.nanoTime();
        ThreadPoolUtil.addScheduledTask(delayed::countDown, 300, TimeUnit.MILLISECONDS);
        // Still 1 right after scheduling, so the task was not run inline.
        assertEquals(1, delayed.getCount());
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));

        CountDownLatch repeated = new CountDownLatch(3);
        // No initial delay and a 20 ms period: three runs within five seconds prove it repeats.
        ThreadPoolUtil.addScheduledTaskAtFixedRate(repeated::countDown, 0, 20, TimeUnit.MILLISECONDS);
        assertTrue(repeated.await(5, TimeUnit.SECONDS));
    }
}
