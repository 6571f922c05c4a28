/*
 * Resolves the server address for an environment, and lets the refiner.api.url system property
 * replace it when that property is set.
 */
package io.refiner.shared.api;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class ApiKt {
    public static final String getBaseUrl(Environment environment) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        switch (environment) {
            case DEV:
            case TEST:
            case PROD:
                return "https://api.refiner.io";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final String getUrl(Environment environment) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        // getBaseUrl runs before the property lookup, so the environment is checked even when the
        // property overrides it; an empty property value is returned as is, not replaced by the
        // default.
        return System.getProperty("refiner.api.url", getBaseUrl(environment));
    }
}
