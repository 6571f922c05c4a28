/*
 * Holds the shared KoinApplication in a static field; initShared sets it, and LibKoinComponent
 * reads it through getKoinApp.
 */
package io.refiner.shared;

import kotlin.jvm.internal.Intrinsics;
import org.koin.core.KoinApplication;

public final class LibKoinContext {
    public static final LibKoinContext INSTANCE = new LibKoinContext();
    public static KoinApplication koinApp;

    private LibKoinContext() {}

    /**
     * Until setKoinApp runs, koinApp is null, and this path goes through Intrinsics.throwUninitializedPropertyAccessException instead.
     */
    public final KoinApplication getKoinApp() {
        KoinApplication app = koinApp;
        if (app != null) {
            return app;
        }
        Intrinsics.throwUninitializedPropertyAccessException("koinApp");
        // This line is not reached, because the call above throws.
        return null;
    }

    public final void setKoinApp(KoinApplication app) {
        // Null is rejected, so once the field is set, this setter can never clear it.
        Intrinsics.checkNotNullParameter(app, "<set-?>");
        koinApp = app;
    }
}
