/*
 * Builds the HttpClientEngine singleton for the platform module, using Ktor's OkHttp engine with
 * an empty configuration block.
 */
package io.refiner.shared;

import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import io.ktor.client.engine.okhttp.OkHttp;
import io.ktor.client.engine.HttpClientEngine;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import org.koin.core.parameter.ParametersHolder;

public final class PlatformServiceFactory extends Lambda implements Function2 {
    public static final PlatformServiceFactory INSTANCE = new PlatformServiceFactory();

    public PlatformServiceFactory() {
        super(2);
    }

    /**
     * Ignores both scope and params. The client is built from OkHttp.INSTANCE alone and is registered as a
     * singleton.
     */
    public final HttpClientEngine create(Scope scope, ParametersHolder params) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(params, "it");
        // Each call makes a new engine; because the definition is a singleton, there is one engine
        // per Koin application, and RefinerApiFactory reuses it.
        return OkHttp.INSTANCE.create(config -> Unit.INSTANCE);
    }

    @Override
    public Object invoke(Object scope, Object params) {
        // Koin calls this with the scope and parameters typed as Object; the casts assume a Scope
        // and a ParametersHolder.
        return create((Scope) scope, (ParametersHolder) params);
    }
}
