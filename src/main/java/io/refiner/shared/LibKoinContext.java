package io.refiner.shared;

import io.refiner.f22;
import io.refiner.h92;

public final class LibKoinContext {
    public static final LibKoinContext INSTANCE = new LibKoinContext();
    public static h92 koinApp;

    private LibKoinContext() {}

    /**
     * Until setKoinApp runs, koinApp is null, and this path goes through f22.r instead.
     */
    public final h92 getKoinApp() {
        h92 app = koinApp;
        if (app != null) {
            return app;
        }
        f22.r("koinApp");
        return null;
    }

    public final void setKoinApp(h92 app) {
        f22.e(app, "<set-?>");
        koinApp = app;
    }
}
