package io.refiner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The page's movingStarted message (the sheet's new height): the bottom sheet sizes itself, so
 * there is nothing to do.
 */
public final class MovingStartedHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final MovingStartedHandler instance = new MovingStartedHandler();

    public MovingStartedHandler() {
        super(1);
    }

    @Override
    public final Unit invoke(Integer newHeight) {
        return Unit.INSTANCE;
    }
}
