package io.refiner.shared;

import kotlin.collections.CollectionsKt;
import org.koin.core.instance.SingleInstanceFactory;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.definition.Kind;
import kotlin.Unit;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Lambda;
import org.koin.core.registry.ScopeRegistry;
import kotlin.jvm.internal.Reflection;
import org.koin.core.definition.KoinDefinition;
import org.koin.core.definition.BeanDefinition;
import io.ktor.client.engine.HttpClientEngine;
import org.koin.core.module.Module;
import com.russhwolf.settings.Settings;

import java.util.List;

/**
 * Body of the platform module. invoke receives the module, registers two singletons into it and
 * returns Unit.INSTANCE.
 */
public final class PlatformModuleDefinition extends Lambda implements Function1 {
    public static final PlatformModuleDefinition INSTANCE = new PlatformModuleDefinition();

    public PlatformModuleDefinition() {
        super(1);
    }

    // Registers the settings store and the platform client as singletons
    public final void defineModule(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        // The settings store is bound to Settings and built by SharedPreferencesFactory. The second
        // definition below binds HttpClientEngine the same way.
        SharedPreferencesFactory sharedPreferencesFactory = SharedPreferencesFactory.INSTANCE;
        ScopeRegistry.Companion scopeRegistry = ScopeRegistry.Companion;
        Qualifier scopeQualifier = scopeRegistry.getRootScopeQualifier();
        Kind kind = Kind.Singleton;
        List emptyList = CollectionsKt.emptyList();
        BeanDefinition definition = new BeanDefinition(scopeQualifier, Reflection.getOrCreateKotlinClass(Settings.class), null, sharedPreferencesFactory, kind, emptyList);
        SingleInstanceFactory instanceFactory = new SingleInstanceFactory(definition);
        module.indexPrimaryType(instanceFactory);
        // The factory is also passed to g only when module.e() is true. The same check repeats for
        // every definition.
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }
        new KoinDefinition(module, instanceFactory);
        PlatformServiceFactory platformServiceFactory = PlatformServiceFactory.INSTANCE;
        Qualifier scopeQualifier2 = scopeRegistry.getRootScopeQualifier();
        List emptyList2 = CollectionsKt.emptyList();
        BeanDefinition definition2 = new BeanDefinition(scopeQualifier2, Reflection.getOrCreateKotlinClass(HttpClientEngine.class), null, platformServiceFactory, kind, emptyList2);
        SingleInstanceFactory instanceFactory2 = new SingleInstanceFactory(definition2);
        module.indexPrimaryType(instanceFactory2);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory2);
        }
        new KoinDefinition(module, instanceFactory2);
    }

    @Override
    public Object invoke(Object obj) {
        defineModule((Module) obj);
        return Unit.INSTANCE;
    }
}
