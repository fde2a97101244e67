package com.altero.pugpig.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock with one condition: hold it ({@link #lock()} or kotlin's withLock) to {@link #await()}
 * until another thread, also holding it, calls {@link #signal()}.
 */
public class ConditionLock extends ReentrantLock {

    private final Condition condition = newCondition();

    public ConditionLock() {}

    /** Waits for a signal, releasing the lock meanwhile. */
    public void await() throws InterruptedException {
        condition.await();
    }

    /** Waits at most {@code timeoutMillis}; false when the time ran out. */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return condition.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void signal() {
        condition.signal();
    }

    public void signalAll() {
        condition.signalAll();
    }
}
