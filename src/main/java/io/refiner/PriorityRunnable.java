/*
 * Wraps a runnable so that the thread running it first sets its Android thread priority and then
 * runs the delegate.
 */
package io.refiner;

public final class PriorityRunnable implements Runnable {
    @Override
    public final void run() {
        // The priority stays on the thread after run returns.
        android.os.Process.setThreadPriority(this.priority);
        this.delegate.run();
    }

    public final Runnable delegate;

    private final int priority;

    public PriorityRunnable(Runnable delegate, int priority) {
        this.delegate = delegate;
        this.priority = priority;
    }
}
