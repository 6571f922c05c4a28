/*
 * Prints a throwable's stack trace to standard error.
 */
package io.refiner.shared;

import kotlin.jvm.internal.Intrinsics;

public final class PlatformAndroidKt {
    public static final void printThrowable(Throwable t) {
        Intrinsics.checkNotNullParameter(t, "t");
        t.printStackTrace();
    }
}
