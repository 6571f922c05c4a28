package io.refiner.shared;

import io.refiner.ef4;
import io.refiner.f22;
import io.refiner.ha2;
import io.refiner.n63;
import io.refiner.ps1;
import io.refiner.rj1;
import io.refiner.vs1;
import io.refiner.za3;

public final class PlatformServiceFactory extends ha2 implements rj1 {
    public static final PlatformServiceFactory INSTANCE = new PlatformServiceFactory();

    public PlatformServiceFactory() {
        super(2);
    }

    /**
     * Ignores both scope and params. The client is built from n63.a alone and is registered as a
     * singleton.
     */
    public final ps1 create(ef4 scope, za3 params) {
        f22.e(scope, "$this$single");
        f22.e(params, "it");
        return vs1.a.a(n63.a, null, 1, null);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((ef4) obj, (za3) obj2);
    }
}
