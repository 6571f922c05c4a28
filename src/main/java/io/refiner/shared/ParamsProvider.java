package io.refiner.shared;

import io.refiner.ab3;
import io.refiner.bj1;
import io.refiner.ha2;
import io.refiner.za3;

import java.util.Arrays;

public final class ParamsProvider extends ha2 implements bj1 {
    final Object[] params;

    public ParamsProvider(Object[] objArr) {
        super(0);
        // The array is kept as given, not copied, so later writes to it show up in the next set.
        this.params = objArr;
    }

    @Override
    public final za3 invoke() {
        // Each call copies the array, so a set that is already built does not change afterwards.
        Object[] objArr = this.params;
        return ab3.b(Arrays.copyOf(objArr, objArr.length));
    }
}
