package io.refiner.shared;

import io.refiner.ab3;
import io.refiner.bj1;
import io.refiner.ha2;
import io.refiner.za3;

public final class EmptyParametersProvider extends ha2 implements bj1 {
    public static final EmptyParametersProvider INSTANCE = new EmptyParametersProvider();

    public EmptyParametersProvider() {
        super(0);
    }

    /**
     * Supplies an empty parameter set for lookups that take no arguments. One shared instance
     * serves all of them.
     */
    @Override
    public final za3 invoke() {
        return ab3.b();
    }
}
