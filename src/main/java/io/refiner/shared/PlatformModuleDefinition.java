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
        Qualifier settingsScopeQualifier = scopeRegistry.getRootScopeQualifier();
        Kind kind = Kind.Singleton;
        List settingsSecondaryTypes = CollectionsKt.emptyList();
        BeanDefinition settingsDefinition = new BeanDefinition(settingsScopeQualifier, Reflection.getOrCreateKotlinClass(Settings.class), null, sharedPreferencesFactory, kind, settingsSecondaryTypes);
        SingleInstanceFactory settingsInstanceFactory = new SingleInstanceFactory(settingsDefinition);
        module.indexPrimaryType(settingsInstanceFactory);
        // The factory is also passed to prepareForCreationAtStart only when module.get_createdAtStart() is true. The same check repeats for
        // every definition.
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(settingsInstanceFactory);
        }
        new KoinDefinition(module, settingsInstanceFactory);
        PlatformServiceFactory platformServiceFactory = PlatformServiceFactory.INSTANCE;
        Qualifier engineScopeQualifier = scopeRegistry.getRootScopeQualifier();
        List engineSecondaryTypes = CollectionsKt.emptyList();
        BeanDefinition engineDefinition = new BeanDefinition(engineScopeQualifier, Reflection.getOrCreateKotlinClass(HttpClientEngine.class), null, platformServiceFactory, kind, engineSecondaryTypes);
        SingleInstanceFactory engineInstanceFactory = new SingleInstanceFactory(engineDefinition);
        module.indexPrimaryType(engineInstanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(engineInstanceFactory);
        }
        new KoinDefinition(module, engineInstanceFactory);
    }

    @Override
    public Object invoke(Object module) {
        defineModule((Module) module);
        return Unit.INSTANCE;
    }
}
