/*
 * A zero-argument Kotlin function object that returns the RefinerConfigs bound in the root scope
 * of the Koin container that the given view model exposes. Nothing is cached, so each invoke
 * repeats the lookup against that container.
 */
package io.refiner;

import io.refiner.shared.model.RefinerConfigs;
import io.refiner.ui.RefinerSurveyViewModel;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Resolves the RefinerConfigs that initialize's module supplies, through the view model's Koin.
 */
public final class RefinerConfigsInitializer extends Lambda<RefinerConfigs> implements Function0<RefinerConfigs> {
    public final RefinerSurveyViewModel viewModel;

    public RefinerConfigsInitializer(RefinerSurveyViewModel viewModel) {
        // super(0) records the lambda's arity as zero parameters, which matches Function0.
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public final RefinerConfigs invoke() {
        return this.viewModel.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(RefinerConfigs.class), null, null);
    }
}
