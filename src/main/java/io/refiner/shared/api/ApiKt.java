package io.refiner.shared.api;

import io.refiner.Preconditions;
import kotlin.NoWhenBranchMatchedException;

public final class ApiKt {
    public static final String getBaseUrl(Environment environment) {
        Preconditions.checkParameterNotNull(environment, "environment");
        // All three environments resolve to the same host. The default branch throws only if a
        // constant is added to Environment without a case here.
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
        Preconditions.checkParameterNotNull(environment, "environment");
        return System.getProperty("refiner.api.url", getBaseUrl(environment));
    }
}
