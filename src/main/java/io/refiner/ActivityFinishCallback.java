/*
 * A Kotlin no-argument function object that finishes its stored activity when invoked.
 */
package io.refiner;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Finishes the survey activity once its fragment is dismissed.
 */
public final class ActivityFinishCallback extends Lambda<Unit> implements Function0<Unit> {
    public final Activity $activity;

    public ActivityFinishCallback(Activity activity) {
        // super(0) gives the Lambda an arity of zero, as Function0 requires.
        super(0);
        this.$activity = activity;
    }

    @Override
    public final Unit invoke() {
        this.$activity.finish();
        return Unit.INSTANCE;
    }
}
