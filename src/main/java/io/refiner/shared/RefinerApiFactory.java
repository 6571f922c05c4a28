/*
 * Builds the RefinerApi singleton for the core module from a logger, the platform HttpClientEngine
 * and the environment set by initShared.
 */
package io.refiner.shared;

import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import co.touchlab.kermit.Logger;
import io.ktor.client.engine.HttpClientEngine;
import kotlin.jvm.functions.Function2;
import io.refiner.shared.api.RefinerApi;
import io.refiner.shared.api.RefinerApiImpl;
import org.koin.core.parameter.ParametersHolder;

public final class RefinerApiFactory extends Lambda implements Function2 {
    public static final RefinerApiFactory INSTANCE = new RefinerApiFactory();

    public RefinerApiFactory() {
        super(2);
    }

    /**
     * The result depends on call order: KoinKt.environment is read when the singleton is first
     * created, so resolving RefinerApi before initShared sets the field gives the PROD default.
     */
    public final RefinerApi create(Scope scope, ParametersHolder params) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(params, "it");
        // The logger is resolved with the implementation's simple class name as its only
        // parameter, the same form that injectLogger passes.
        ParamsProvider paramsProvider = new ParamsProvider(new Object[]{Reflection.getOrCreateKotlinClass(RefinerApiImpl.class).getSimpleName()});
        Logger logger = (Logger) scope.get(Reflection.getOrCreateKotlinClass(Logger.class), null, paramsProvider);
        // The engine is the platform module's singleton, so it is shared with any other code in
        // the same application that resolves HttpClientEngine.
        return new RefinerApiImpl(logger, scope.get(Reflection.getOrCreateKotlinClass(HttpClientEngine.class), null, null), KoinKt.environment);
    }

    @Override
    public Object invoke(Object scope, Object params) {
        return create((Scope) scope, (ParametersHolder) params);
    }
}
