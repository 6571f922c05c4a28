/*
 * Supplies an empty Koin parameter holder; initShared passes INSTANCE when it resolves a Logger
 * without arguments.
 */
package io.refiner.shared;

import org.koin.core.parameter.ParametersHolderKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.koin.core.parameter.ParametersHolder;

public final class EmptyParametersProvider extends Lambda implements Function0 {
    public static final EmptyParametersProvider INSTANCE = new EmptyParametersProvider();

    public EmptyParametersProvider() {
        super(0);
    }

    @Override
    public final ParametersHolder invoke() {
        // parametersOf with no arguments yields a holder of size zero.
        return ParametersHolderKt.parametersOf();
    }
}
