/*
 * Starts the shared Koin application and provides helpers for resolving dependencies. initShared
 * loads the SDK, platform and core modules and stores the application in LibKoinContext. It then
 * reads AppInfo and RefinerConfigs from the root scope to set the static environment and to
 * configure Kermit's global logger, and only then calls the initialized callback.
 * RefinerApiFactory reads environment, so the field must be set before RefinerApi is first
 * resolved. injectLogger defers its logger lookup until the Lazy value is first read.
 */
package io.refiner.shared;

import org.koin.core.parameter.ParametersHolderKt;
import co.touchlab.kermit.Severity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyKt;
import org.koin.core.context.DefaultContextExtKt;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;
import co.touchlab.kermit.Logger;
import io.refiner.shared.api.Environment;
import io.refiner.shared.model.RefinerConfigs;
import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;
import kotlin.Lazy;
import org.koin.core.parameter.ParametersHolder;

public final class KoinKt {
    /**
     * Tag that initShared applies to the global Kermit logger.
     */
    private static final String REFINER = "Refiner";
    // Replaced by the environment from AppInfo once the Koin application has started
    static Environment environment = Environment.PROD;
    /**
     * Built when the class loads, from CoreModuleDefinition; createdAtStart is false, so its
     * singletons are created on first lookup rather than at startup.
     */
    private static final Module coreModule = ModuleDSLKt.module(false, CoreModuleDefinition.INSTANCE);

    /**
     * Resolves from the given scope and passes params through a ParamsProvider, which builds a
     * fresh ParametersHolder each time Koin asks for parameters.
     */
    public static final <T> T getWith(Scope scope, Object... params) {
        Intrinsics.checkNotNullParameter(scope, "<this>");
        Intrinsics.checkNotNullParameter(params, "params");
        ParamsProvider paramsProvider = new ParamsProvider(params);
        Intrinsics.reifiedOperationMarker(4, "T");
        return (T) scope.get(Reflection.getOrCreateKotlinClass(Object.class), null, paramsProvider);
    }

    /**
     * Must run before any LibKoinComponent is used, because that interface reads the application
     * stored here.
     */
    public static final KoinApplication initShared(final Module sdkModule, Function0 initialized) {
        Intrinsics.checkNotNullParameter(sdkModule, "sdkModule");
        Intrinsics.checkNotNullParameter(initialized, "initialized");
        class ConfigureKoin extends Lambda implements Function1 {
            public ConfigureKoin() {
                super(1);
            }

            public final void configure(KoinApplication application) {
                Intrinsics.checkNotNullParameter(application, "$this$koinApplication");
                // The three modules are loaded into one application, so a definition may depend on
                // a type from another module; for example, RefinerApi needs the HttpClientEngine
                // from the platform module.
                application.modules(new Module[]{sdkModule, KoinAndroidKt.getPlatformModule(), KoinKt.coreModule});
            }

            @Override
            public Object invoke(Object application) {
                configure((KoinApplication) application);
                return Unit.INSTANCE;
            }
        }
        KoinApplication application = DefaultContextExtKt.startKoin(new ConfigureKoin());
        // Stored before any lookup, so LibKoinContext.getKoinApp stops throwing for every
        // component used from here on.
        LibKoinContext.INSTANCE.setKoinApp(application);
        Koin koin = application.getKoin();
        // Neither the platform module nor the core module defines AppInfo or RefinerConfigs, so
        // sdkModule must provide them or these lookups fail.
        environment = ((AppInfo) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AppInfo.class), null, null)).getEnvironment();
        RefinerConfigs refinerConfigs = koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RefinerConfigs.class), null, null);
        // A logger is resolved with no parameters, and getConfig() is called on it before the tag and
        // level are set.
        EmptyParametersProvider emptyParametersProvider = EmptyParametersProvider.INSTANCE;
        ((Logger) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Logger.class), null, emptyParametersProvider)).getConfig();
        Logger.Companion globalLogger = Logger.Companion;
        globalLogger.setTag(REFINER);
        // Production logs at Info in debug mode and at Assert otherwise; other environments log everything
        globalLogger.setMinSeverity(environment == Environment.PROD ? refinerConfigs.getDebugMode() ? Severity.Info : Severity.Assert : Severity.Verbose);
        // The callback runs only after the tag and minimum severity are set, so its logging
        // already uses them.
        initialized.invoke();
        return application;
    }

    // Lazily resolves a logger tagged with the name of the given object's class
    public static final Lazy<Logger> injectLogger(KoinComponent component, final Object modelClass) {
        Intrinsics.checkNotNullParameter(component, "<this>");
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        class ModelClassParams extends Lambda implements Function0 {
            public ModelClassParams() {
                super(0);
            }

            @Override
            public final ParametersHolder invoke() {
                // Uses the runtime class of modelClass; a class with no simple name, such as an
                // anonymous class, gives an empty name instead of null.
                String name = Reflection.getOrCreateKotlinClass(modelClass.getClass()).getSimpleName();
                if (name == null) {
                    name = "";
                }
                return ParametersHolderKt.parametersOf(name);
            }
        }
        // The parameter lambda is created here, but the class name is computed only when Koin
        // invokes it during the logger lookup.
        ModelClassParams modelClassParams = new ModelClassParams();
        class LoggerInjector extends Lambda implements Function0 {
            public LoggerInjector() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // Resolves from the component's own Koin root scope; for a LibKoinComponent, that
                // is the application stored in LibKoinContext.
                return component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Logger.class), null, modelClassParams);
            }
        }
        // Nothing is resolved until the Lazy value is first read; the thread-safety mode is Koin's
        // platform default.
        return LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new LoggerInjector());
    }
}
