/*
 * Computes a value once, on first request, and caches it; the instance itself is the lock, so
 * concurrent callers run the initializer at most once.
 */
package app.util.result;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazy implements Serializable {
    public Function0 initializer;
    public final Object lock;
    /**
     * Holds UNINITIALIZED_VALUE.INSTANCE until initialized. It is volatile so that the unlocked
     * fast path sees a completely published value.
     */
    public volatile Object value;

    public final Object getValue() {
        Object result;
        Object current = this.value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        // Re-reads under the lock because another thread may have finished initializing between
        // the unlocked check and taking the lock.
        synchronized (this.lock) {
            result = this.value;
            if (result == uninitialized) {
                Function0 task = this.initializer;
                Intrinsics.checkNotNull(task);
                result = task.invoke();
                this.value = result;
                // Dropping the initializer lets whatever it captured be collected; if invoke
                // throws, value stays uninitialized and the next call retries.
                this.initializer = null;
            }
        }
        return result;
    }

    public final String toString() {
        // Does not trigger initialization; before the first getValue it returns a fixed
        // placeholder message.
        return this.value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazy(Function0 initializer) {
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }
}
