package io.refiner;

import io.refiner.shared.model.DataState;
import io.refiner.ui.RefinerSurveyViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class TrackEventCollector implements FlowCollector {
    public final RefinerSurveyViewModel collector;

    public TrackEventCollector(RefinerSurveyViewModel viewModel) {
        this.collector = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        DataState dataState = (DataState) value;
        this.collector._trackEventStateFlow.setValue(dataState);
        return Unit.INSTANCE;
    }
}
