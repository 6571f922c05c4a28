package io.refiner;

public final class PriorityRunnable implements Runnable {
    @Override
    public final void run() {
        android.os.Process.setThreadPriority(0);
        this.delegate.run();
    }

    public final Runnable delegate;

    public PriorityRunnable(Runnable runnable, int i) {
        this.delegate = runnable;
    }
}
