package io.refiner.shared;

import io.refiner.ef4;
import io.refiner.f22;
import io.refiner.ha2;
import io.refiner.j54;
import io.refiner.mf2;
import io.refiner.ps1;
import io.refiner.rj1;
import io.refiner.shared.api.RefinerApi;
import io.refiner.shared.api.RefinerApiImpl;
import io.refiner.za3;

public final class RefinerApiFactory extends ha2 implements rj1 {
    public static final RefinerApiFactory INSTANCE = new RefinerApiFactory();

    public RefinerApiFactory() {
        super(2);
    }

    public final RefinerApi create(ef4 scope, za3 params) {
        f22.e(scope, "$this$single");
        f22.e(params, "it");
        // The logger's only parameter is the RefinerApiImpl class name, the same shape that
        // injectLogger passes.
        ParamsProvider paramsProvider = new ParamsProvider(new Object[]{j54.b(RefinerApiImpl.class).a()});
        mf2 logger = (mf2) scope.e(j54.b(mf2.class), null, paramsProvider);
        // KoinKt.environment is read once here. The API keeps whatever value it had when this
        // singleton was created.
        return new RefinerApiImpl(logger, (ps1) scope.e(j54.b(ps1.class), null, null), KoinKt.environment);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((ef4) obj, (za3) obj2);
    }
}
