/*
 * A Kotlin function object that fetches AppInfo from the root scope of the view model's Koin
 * container each time it is invoked.
 */
package io.refiner;

import io.refiner.shared.AppInfo;
import io.refiner.ui.RefinerSurveyViewModel;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Resolves the AppInfo that initialize's module supplies, through the view model's Koin.
 */
public final class AppInfoInitializer extends Lambda<AppInfo> implements Function0<AppInfo> {
    public final RefinerSurveyViewModel viewModel;

    public AppInfoInitializer(RefinerSurveyViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public final AppInfo invoke() {
        // Uses no qualifier and no parameters; Koin throws when no AppInfo definition is
        // registered.
        return this.viewModel.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(AppInfo.class), null, null);
    }
}
