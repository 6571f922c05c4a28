package io.refiner.shared;

import io.refiner.f22;

public final class PlatformAndroidKt {
    /**
     * Prints the stack trace to standard error. t must not be null.
     */
    public static final void printThrowable(Throwable t) {
        f22.e(t, "t");
        t.printStackTrace();
    }
}
