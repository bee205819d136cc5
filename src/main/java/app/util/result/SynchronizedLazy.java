package app.util.result;

import java.io.Serializable;

/**
 * Runs the initializer at most once, the first time getValue is called, and caches the result.
 */
public final class SynchronizedLazy implements Serializable {
    public m0.a_2 initializer;
    public final Object lock;
    /**
     * Holds d0.e_2.b until initialized. It is volatile so that the unlocked fast path sees a
     * completely published value.
     */
    public volatile Object value;

    public final Object getValue() {
        Object result;
        Object current = this.value;
        d0.e_2 uninitialized = d0.e_2.b;
        if (current != uninitialized) {
            return current;
        }
        // The value is checked a second time under the lock, so two racing callers run the
        // initializer only once.
        synchronized (this.lock) {
            result = this.value;
            if (result == uninitialized) {
                m0.a_2 task = this.initializer;
                n0.c.b(task);
                result = task.a();
                this.value = result;
                // The initializer is dropped once it has run. If it throws, value stays unset and
                // the next call runs it again.
                this.initializer = null;
            }
        }
        return result;
    }

    public final String toString() {
        // Does not trigger initialization.
        return this.value != d0.e_2.b ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazy(m0.a_2 initializer) {
        this.initializer = initializer;
        this.value = d0.e_2.b;
        // The lock is this instance, so outside code that synchronizes on the object contends with
        // initialization.
        this.lock = this;
    }
}
