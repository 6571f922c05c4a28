/*
 * Supplies the body of the core Koin module: when invoked with a Module, it registers one
 * root-scope singleton that binds RefinerApi to RefinerApiFactory. KoinKt passes INSTANCE to
 * module(false, ...), and initShared loads the resulting module together with the SDK and platform
 * modules.
 */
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
import io.refiner.shared.api.RefinerApi;
import org.koin.core.module.Module;

import java.util.List;

public final class CoreModuleDefinition extends Lambda implements Function1 {
    public static final CoreModuleDefinition INSTANCE = new CoreModuleDefinition();

    public CoreModuleDefinition() {
        super(1);
    }

    // Registers the API client as a singleton
    public final void defineModule(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        RefinerApiFactory refinerApiFactory = RefinerApiFactory.INSTANCE;
        Qualifier scopeQualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        Kind kind = Kind.Singleton;
        List secondaryTypes = CollectionsKt.emptyList();
        // The definition has no qualifier and no secondary types, so only a lookup of RefinerApi
        // by class alone finds it. RefinerApiFactory runs on the first such lookup, and the
        // SingleInstanceFactory then keeps that instance.
        BeanDefinition definition = new BeanDefinition(scopeQualifier, Reflection.getOrCreateKotlinClass(RefinerApi.class), null, refinerApiFactory, kind, secondaryTypes);
        SingleInstanceFactory instanceFactory = new SingleInstanceFactory(definition);
        // Indexing makes the factory reachable by its primary type; without this call, a
        // RefinerApi lookup would not find the definition.
        module.indexPrimaryType(instanceFactory);
        // As in the platform module, prepareForCreationAtStart receives the factory only when module.get_createdAtStart() is true.
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }
        new KoinDefinition(module, instanceFactory);
    }

    @Override
    public Object invoke(Object module) {
        // Koin passes the module as Object, so the cast assumes a Module; Unit is returned because
        // Function1 must return a value.
        defineModule((Module) module);
        return Unit.INSTANCE;
    }
}
