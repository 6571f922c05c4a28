package io.refiner;

import androidx.fragment.app.FragmentActivity;
import io.refiner.ui.RefinerSurveyActivity;
import io.refiner.ui.RefinerSurveyFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Refiner.closeForm's hook: closes the survey sheet on the main thread while it is attached and
 * shows the form with the given uuid; otherwise it does nothing.
 */
public final class ForceCloseCallback extends Lambda<Unit> implements Function1<String, Unit> {
    public final RefinerSurveyFragment $fragment;

    public ForceCloseCallback(RefinerSurveyFragment refinerSurveyFragment) {
        super(1);
        this.$fragment = refinerSurveyFragment;
    }

    @Override
    public final Unit invoke(String formUuid) {
        closeIfShown(this.$fragment, formUuid);
        return Unit.INSTANCE;
    }

    static void closeIfShown(RefinerSurveyFragment fragment, String formUuid) {
        FragmentActivity activity = fragment.getActivity();
        if (fragment.isAdded() && activity instanceof RefinerSurveyActivity
                && formUuid.equals(((RefinerSurveyActivity) activity).getFormId())) {
            activity.runOnUiThread(fragment::dismissAllowingStateLoss);
        }
    }
}
