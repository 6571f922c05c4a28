package io.refiner;

import io.refiner.shared.model.DataState;
import io.refiner.ui.RefinerSurveyViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class PingCollector implements FlowCollector {
    public final RefinerSurveyViewModel collector;

    public PingCollector(RefinerSurveyViewModel viewModel) {
        this.collector = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        DataState dataState = (DataState) value;
        this.collector._pingStateFlow.setValue(dataState);
        return Unit.INSTANCE;
    }
}
