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
import io.refiner.ps1;
import io.refiner.uv2;
import io.refiner.zj4;

import java.util.List;

/**
 * Body of the platform module. invoke receives the module, registers two singletons into it and
 * returns fc5.a.
 */
public final class PlatformModuleDefinition extends ha2 implements dj1 {
    public static final PlatformModuleDefinition INSTANCE = new PlatformModuleDefinition();

    public PlatformModuleDefinition() {
        super(1);
    }

    // Registers the settings store and the platform client as singletons
    public final void defineModule(uv2 module) {
        f22.e(module, "$this$module");
        // The settings store is bound to zj4 and built by SharedPreferencesFactory. The second
        // definition below binds ps1 the same way.
        SharedPreferencesFactory sharedPreferencesFactory = SharedPreferencesFactory.INSTANCE;
        hf4.a scopeRegistry = hf4.e;
        gt4 scopeQualifier = scopeRegistry.a();
        f92 kind = f92.Singleton;
        List emptyList = b30.j();
        ln definition = new ln(scopeQualifier, j54.b(zj4.class), null, sharedPreferencesFactory, kind, emptyList);
        cn4 instanceFactory = new cn4(definition);
        module.f(instanceFactory);
        // The factory is also passed to g only when module.e() is true. The same check repeats for
        // every definition.
        if (module.e()) {
            module.g(instanceFactory);
        }
        new k92(module, instanceFactory);
        PlatformServiceFactory platformServiceFactory = PlatformServiceFactory.INSTANCE;
        gt4 scopeQualifier2 = scopeRegistry.a();
        List emptyList2 = b30.j();
        ln definition2 = new ln(scopeQualifier2, j54.b(ps1.class), null, platformServiceFactory, kind, emptyList2);
        cn4 instanceFactory2 = new cn4(definition2);
        module.f(instanceFactory2);
        if (module.e()) {
            module.g(instanceFactory2);
        }
        new k92(module, instanceFactory2);
    }

    @Override
    public Object invoke(Object obj) {
        defineModule((uv2) obj);
        return fc5.a;
    }
}
