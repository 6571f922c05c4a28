package io.refiner.shared;

import io.refiner.b30;
import io.refiner.cn4;
import io.refiner.dj1;
import io.refiner.f22;
import io.refiner.f92;
import io.refiner.fc5;
import io.refiner.gt4;
import io.refiner.ha2;
import io.refiner.hf4;
import io.refiner.j54;
import io.refiner.k92;
import io.refiner.ln;
import io.refiner.shared.api.RefinerApi;
import io.refiner.uv2;

import java.util.List;

/**
 * Body of coreModule. KoinKt builds the module from it and loads it last.
 */
public final class CoreModuleDefinition extends ha2 implements dj1 {
    public static final CoreModuleDefinition INSTANCE = new CoreModuleDefinition();

    public CoreModuleDefinition() {
        super(1);
    }

    // Registers the API client as a singleton
    public final void defineModule(uv2 module) {
        f22.e(module, "$this$module");
        RefinerApiFactory refinerApiFactory = RefinerApiFactory.INSTANCE;
        gt4 scopeQualifier = hf4.e.a();
        f92 kind = f92.Singleton;
        List emptyList = b30.j();
        // Bound under RefinerApi with no qualifier and an empty list. RefinerApiFactory builds the
        // instance.
        ln definition = new ln(scopeQualifier, j54.b(RefinerApi.class), null, refinerApiFactory, kind, emptyList);
        cn4 instanceFactory = new cn4(definition);
        module.f(instanceFactory);
        // As in the platform module, g receives the factory only when module.e() is true.
        if (module.e()) {
            module.g(instanceFactory);
        }
        new k92(module, instanceFactory);
    }

    @Override
    public Object invoke(Object obj) {
        defineModule((uv2) obj);
        return fc5.a;
    }
}
