package io.refiner.shared;

import android.content.SharedPreferences;

import io.refiner.ef4;
import io.refiner.f22;
import io.refiner.ha2;
import io.refiner.il4;
import io.refiner.j54;
import io.refiner.rj1;
import io.refiner.za3;
import io.refiner.zj4;

public final class SharedPreferencesFactory extends ha2 implements rj1 {
    public static final SharedPreferencesFactory INSTANCE = new SharedPreferencesFactory();

    public SharedPreferencesFactory() {
        super(2);
    }

    /**
     * SharedPreferences is not registered in this module, so the scope must already be able to
     * resolve it from another one.
     */
    public final zj4 create(ef4 scope, za3 params) {
        f22.e(scope, "$this$single");
        f22.e(params, "it");
        return new il4((SharedPreferences) scope.e(j54.b(SharedPreferences.class), null, null), false, 2, null);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((ef4) obj, (za3) obj2);
    }
}
