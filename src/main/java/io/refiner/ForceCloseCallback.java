package io.refiner;

import io.refiner.ui.RefinerSurveyFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Refiner.closeForm's hook: closes the shown survey sheet on the main thread.
 */
public final class ForceCloseCallback extends Lambda<Unit> implements Function1<String, Unit> {
    public final RefinerSurveyFragment $fragment;

    public ForceCloseCallback(RefinerSurveyFragment refinerSurveyFragment) {
        super(1);
        this.$fragment = refinerSurveyFragment;
    }

    @Override
    public final Unit invoke(String formUuid) {
        this.$fragment.requireActivity().runOnUiThread(this.$fragment::dismissAllowingStateLoss);
        return Unit.INSTANCE;
    }
}
