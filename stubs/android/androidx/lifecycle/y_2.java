package androidx.lifecycle;

/**
 * Stand-in for an internal of androidx.lifecycle (the process lifecycle owner's counters and
 * registry); just the members this app's decompiled code calls (TargetTask case 3).
 */
public class y_2 {
    public int a;
    public int b;
    public boolean c_2 = true;
    public boolean d = true;
    public final LifecycleRegistry f;

    public y_2(LifecycleRegistry f) {
        this.f = f;
    }
}
