/*
 * Checks SynchronizedLazyImpl and Result. Eight pool threads wait on one latch and are released
 * together, so they race for the first getValue; the initializer counts its runs and sleeps to
 * make the threads overlap. A second lazy throws on its first run, which must leave it
 * uninitialized so that the next call runs the initializer again. The last test shows that a
 * success is the bare value, while a failure is a Result.Failure wrapping the exception.
 */
package util.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LazyTest {
    @Test
    public void computesOnceAcrossThreads() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        SynchronizedLazyImpl lazy = new SynchronizedLazyImpl(() -> {
            runs.incrementAndGet();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            return new Object();
        });
        // Before any read, toString reports the uninitialized state instead of running the
        // initializer.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        ExecutorService pool = Executors.newFixedThreadPool(8);
        CountDownLatch go = new CountDownLatch(1);
        Future<?>[] got = new Future<?>[8];
        for (int i = 0; i < got.length; i++) {
            got[i] = pool.submit(() -> {
                go.await();
                return lazy.getValue();
            });
        }
        go.countDown();
        for (Future<?> f : got) {
            // Each thread must receive the same object, compared by identity with the first
            // future's result.
            assertSame(got[0].get(), f.get());
        }
        pool.shutdown();
        // runs is read only after every future has completed, so a count of one shows that the
        // other threads waited instead of computing.
        assertEquals(1, runs.get());
        assertTrue(lazy.isInitialized());
    }

    @Test
    public void triesAgainAfterTheInitializerThrows() {
        AtomicInteger runs = new AtomicInteger();
        SynchronizedLazyImpl lazy = new SynchronizedLazyImpl(() -> {
            if (runs.incrementAndGet() == 1) throw new IllegalStateException("first");
            return "second";
        });
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertFalse(lazy.isInitialized());
        // The retry runs the initializer a second time, and its result is kept, which toString
        // then shows.
        assertEquals("second", lazy.getValue());
        assertEquals("second", lazy.toString());
    }

    @Test
    public void resultTellsAFailureFromASuccess() {
        Exception e = new Exception("x");
        Object failed = new Result.Failure(e);
        assertTrue(Result.isFailure(failed));
        assertSame(e, Result.exceptionOrNull(failed));
        assertEquals(new Result.Failure(e), failed);
        Object ok = Result.success("v");
        assertFalse(Result.isFailure(ok));
        assertNull(Result.exceptionOrNull(ok));
        assertEquals("v", ok);
    }
}
