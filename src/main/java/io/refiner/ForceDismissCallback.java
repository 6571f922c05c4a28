package io.refiner;

import io.refiner.ui.RefinerSurveyFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Refiner.dismissForm's hook, after the view model is told: closes the survey sheet as
 * ForceCloseCallback does, only while it is attached and shows the form with the given uuid.
 */
public final class ForceDismissCallback extends Lambda<Unit> implements Function1<String, Unit> {
    public final RefinerSurveyFragment $fragment;

    public ForceDismissCallback(RefinerSurveyFragment refinerSurveyFragment) {
        super(1);
        this.$fragment = refinerSurveyFragment;
    }

    @Override
    public final Unit invoke(String formUuid) {
        ForceCloseCallback.closeIfShown(this.$fragment, formUuid);
        return Unit.INSTANCE;
    }
}
