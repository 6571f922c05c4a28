package io.refiner.shared;

import io.refiner.ab3;
import io.refiner.ak4;
import io.refiner.bj1;
import io.refiner.dj1;
import io.refiner.ef4;
import io.refiner.f22;
import io.refiner.fc5;
import io.refiner.g92;
import io.refiner.h92;
import io.refiner.ha2;
import io.refiner.hb2;
import io.refiner.i92;
import io.refiner.j54;
import io.refiner.j92;
import io.refiner.m92;
import io.refiner.mf2;
import io.refiner.shared.api.Environment;
import io.refiner.shared.model.RefinerConfigs;
import io.refiner.uv2;
import io.refiner.vv2;
import io.refiner.ya2;
import io.refiner.za3;

public final class KoinKt {
    private static final String REFINER = "Refiner";
    // Replaced by the environment from AppInfo once the Koin application has started
    static Environment environment = Environment.PROD;
    private static final uv2 coreModule = vv2.b(false, CoreModuleDefinition.INSTANCE, 1, null);

    /**
     * Resolves from the scope and passes params, in order, as the definition parameters.
     */
    public static final <T> T getWith(ef4 scope, Object... params) {
        f22.e(scope, "<this>");
        f22.e(params, "params");
        ParamsProvider paramsProvider = new ParamsProvider(params);
        f22.i(4, "T");
        return (T) scope.e(j54.b(Object.class), null, paramsProvider);
    }

    /**
     * Starts the application with sdkModule, the platform module and coreModule. It then publishes
     * the application and sets the environment and log level, all before initialized runs.
     */
    public static final h92 initShared(final uv2 sdkModule, bj1 initialized) {
        f22.e(sdkModule, "sdkModule");
        f22.e(initialized, "initialized");
        class ConfigureKoin extends ha2 implements dj1 {
            public ConfigureKoin() {
                super(1);
            }

            public final void configure(h92 application) {
                f22.e(application, "$this$koinApplication");
                application.e(new uv2[]{sdkModule, KoinAndroidKt.getPlatformModule(), KoinKt.coreModule});
            }

            @Override
            public Object invoke(Object obj) {
                configure((h92) obj);
                return fc5.a;
            }
        }
        h92 application = i92.a(new ConfigureKoin());
        // This must be stored before anything resolves through LibKoinComponent, because that
        // reads the application back from LibKoinContext.
        LibKoinContext.INSTANCE.setKoinApp(application);
        g92 koin = application.b();
        // Set this before RefinerApi is first created, because RefinerApiFactory reads it at
        // creation time. An instance built earlier keeps PROD.
        environment = ((AppInfo) koin.d().c().e(j54.b(AppInfo.class), null, null)).getEnvironment();
        // Neither the platform module nor coreModule registers AppInfo or RefinerConfigs, so
        // sdkModule has to supply them.
        RefinerConfigs refinerConfigs = (RefinerConfigs) koin.d().c().e(j54.b(RefinerConfigs.class), null, null);
        // A logger is resolved with no parameters, and a() is called on it before the tag and
        // level are set.
        EmptyParametersProvider emptyParametersProvider = EmptyParametersProvider.INSTANCE;
        ((mf2) koin.d().c().e(j54.b(mf2.class), null, emptyParametersProvider)).a();
        mf2.a logConfig = mf2.c;
        logConfig.f(REFINER);
        // Production logs at Info in debug mode and at Assert otherwise; other environments log everything
        logConfig.e(environment == Environment.PROD ? refinerConfigs.getDebugMode() ? ak4.Info : ak4.Assert : ak4.Verbose);
        // This runs only after logging is configured, so the callback sees the final level.
        initialized.invoke();
        return application;
    }

    // Lazily resolves a logger tagged with the name of the given object's class
    public static final ya2 injectLogger(j92 component, final Object modelClass) {
        f22.e(component, "<this>");
        f22.e(modelClass, "modelClass");
        class ModelClassParams extends ha2 implements bj1 {
            public ModelClassParams() {
                super(0);
            }

            @Override
            public final za3 invoke() {
                // The name comes from the runtime class of modelClass. A null name is passed on as
                // an empty string.
                String name = j54.b(modelClass.getClass()).a();
                if (name == null) {
                    name = "";
                }
                return ab3.b(name);
            }
        }
        ModelClassParams modelClassParams = new ModelClassParams();
        final j92 koinComponent = component;
        class LoggerInjector extends ha2 implements bj1 {
            public LoggerInjector() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // Resolution goes through the component's container at call time, not when
                // injectLogger runs.
                return koinComponent.getKoin().d().c().e(j54.b(mf2.class), null, modelClassParams);
            }
        }
        return hb2.b(m92.a.a(), new LoggerInjector());
    }
}
