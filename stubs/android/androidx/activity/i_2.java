package androidx.activity;

/**
 * Stand-in for an internal of androidx.activity (the holder of a launch runnable that runs at most
 * once); just the member this app's decompiled code calls (TargetTask case 1 runs and clears
 * it).
 */
public class i_2 {
    public Runnable b;

    public i_2() {
    }

    public i_2(Runnable b) {
        this.b = b;
    }
}
