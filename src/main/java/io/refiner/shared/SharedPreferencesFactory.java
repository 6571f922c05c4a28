/*
 * Builds the Settings singleton for the platform module by wrapping Android SharedPreferences in
 * SharedPreferencesSettings.
 */
package io.refiner.shared;

import android.content.SharedPreferences;

import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.russhwolf.settings.SharedPreferencesSettings;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function2;
import org.koin.core.parameter.ParametersHolder;
import com.russhwolf.settings.Settings;

public final class SharedPreferencesFactory extends Lambda implements Function2 {
    public static final SharedPreferencesFactory INSTANCE = new SharedPreferencesFactory();

    public SharedPreferencesFactory() {
        super(2);
    }

    public final Settings create(Scope scope, ParametersHolder params) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(params, "it");
        // Neither the platform module nor the core module defines SharedPreferences, so another
        // loaded module must supply it; passing false makes writes use apply rather than commit.
        return new SharedPreferencesSettings(scope.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null), false);
    }

    @Override
    public Object invoke(Object scope, Object params) {
        // Koin calls this with the scope and parameters typed as Object; the casts assume a Scope
        // and a ParametersHolder.
        return create((Scope) scope, (ParametersHolder) params);
    }
}
