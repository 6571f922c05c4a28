/*
 * Wraps a fixed argument array as a Koin parameter supplier; getWith and RefinerApiFactory hand it
 * to scope lookups.
 */
package io.refiner.shared;

import org.koin.core.parameter.ParametersHolderKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.koin.core.parameter.ParametersHolder;

import java.util.Arrays;

public final class ParamsProvider extends Lambda implements Function0 {
    final Object[] params;

    public ParamsProvider(Object[] params) {
        super(0);
        this.params = params;
    }

    @Override
    public final ParametersHolder invoke() {
        Object[] params = this.params;
        // Each invocation spreads a copy of the array into parametersOf, so the holder gets the
        // array's elements as they stand at call time.
        return ParametersHolderKt.parametersOf(Arrays.copyOf(params, params.length));
    }
}
