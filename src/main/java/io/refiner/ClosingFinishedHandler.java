package io.refiner;

import io.refiner.ui.RefinerSurveyFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The page's closingFinished message: dismisses the survey sheet on the main thread, which
 * finishes RefinerSurveyActivity and so reports onClose.
 */
public final class ClosingFinishedHandler extends Lambda<Unit> implements Function0<Unit> {
    public final RefinerSurveyFragment $fragment;

    public ClosingFinishedHandler(RefinerSurveyFragment refinerSurveyFragment) {
        super(0);
        this.$fragment = refinerSurveyFragment;
    }

    @Override
    public final Unit invoke() {
        this.$fragment.requireActivity().runOnUiThread(this.$fragment::dismissAllowingStateLoss);
        return Unit.INSTANCE;
    }
}
