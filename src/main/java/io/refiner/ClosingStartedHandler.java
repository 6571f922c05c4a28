package io.refiner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The page's closingStarted message: the survey closes on closingFinished, so there is nothing to
 * do yet.
 */
public final class ClosingStartedHandler extends Lambda<Unit> implements Function0<Unit> {
    public static final ClosingStartedHandler instance = new ClosingStartedHandler();

    public ClosingStartedHandler() {
        super(0);
    }

    @Override
    public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
