/*
 * Builds the platform Koin module once, when the class loads, from PlatformModuleDefinition, and
 * exposes it to initShared.
 */
package io.refiner.shared;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public final class KoinAndroidKt {
    private static final Module platformModule = ModuleDSLKt.module(false, PlatformModuleDefinition.INSTANCE);

    public static final Module getPlatformModule() {
        return platformModule;
    }
}
