package androidx.activity;

/**
 * Stand-in for an internal of androidx.activity (the holder of a launch runnable that runs at most
 * once); just the member this app's decompiled code calls (TargetTask case 1 runs and clears it).
 */
public class FullyDrawnExecutor {
    public Runnable runnable;

    public FullyDrawnExecutor() {
    }

    public FullyDrawnExecutor(Runnable runnable) {
        this.runnable = runnable;
    }
}
