/*
 * A shared zero-argument function object that, on each invoke, fetches RefinerSurveyViewModel from
 * the root scope of the Koin application that LibKoinContext holds. This is not the global Koin
 * context that submitSurvey reads.
 */
package io.refiner;

import io.refiner.shared.LibKoinContext;
import io.refiner.ui.RefinerSurveyViewModel;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * The survey fragment's view model: the SDK's single RefinerSurveyViewModel from the Koin
 * application that initialize started.
 */
public final class ViewModelInitializer extends Lambda<RefinerSurveyViewModel> implements Function0<RefinerSurveyViewModel> {
    /**
     * The object holds no state, so one shared instance serves every caller.
     */
    public static final ViewModelInitializer instance = new ViewModelInitializer();

    public ViewModelInitializer() {
        // The lambda's arity is zero, as Function0 requires.
        super(0);
    }

    @Override
    public final RefinerSurveyViewModel invoke() {
        return LibKoinContext.INSTANCE.getKoinApp().getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(RefinerSurveyViewModel.class), null, null);
    }
}
