package io.refiner;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin runtime's null checks (Intrinsics), under the names the SDK's Java files call.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }
}
