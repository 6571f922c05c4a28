/*
 * Flow collector that pushes each start-session emission into the view model's _startSessionFlow,
 * replacing the previous value.
 */
package io.refiner;

import io.refiner.shared.model.DataState;
import io.refiner.ui.RefinerSurveyViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class StartSessionCollector implements FlowCollector {
    public final RefinerSurveyViewModel collector;

    public StartSessionCollector(RefinerSurveyViewModel viewModel) {
        this.collector = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // A value that is not a DataState throws ClassCastException. Returning Unit signals that
        // emit completed without suspending.
        this.collector._startSessionFlow.setValue((DataState) value);
        return Unit.INSTANCE;
    }
}
