package androidx.lifecycle;

/**
 * Stand-in for an internal of androidx.lifecycle (the process lifecycle owner's counters and
 * registry); just the members this app's decompiled code calls (TargetTask case 3).
 */
public class ProcessLifecycleState {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry;

    public ProcessLifecycleState(LifecycleRegistry registry) {
        this.registry = registry;
    }
}
