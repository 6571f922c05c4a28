package io.refiner.shared;

import io.refiner.uv2;
import io.refiner.vv2;

public final class KoinAndroidKt {
    /**
     * Built once when the class loads, so every caller gets the same module instance.
     */
    private static final uv2 platformModule = vv2.b(false, PlatformModuleDefinition.INSTANCE, 1, null);

    public static final uv2 getPlatformModule() {
        return platformModule;
    }
}
