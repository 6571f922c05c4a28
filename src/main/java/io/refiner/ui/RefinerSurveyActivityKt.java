/*
 * Static holders for the force-dismiss and force-close callbacks; RefinerSurveyActivity.onCreate
 * overwrites both on every creation, so they wrap the survey fragment from the latest onCreate.
 */
package io.refiner.ui;

import kotlin.jvm.functions.Function1;

public final class RefinerSurveyActivityKt {
    private static Function1 forceClose;
    private static Function1 forceDismiss;

    public static final Function1 getForceClose() {
        return forceClose;
    }

    public static final Function1 getForceDismiss() {
        return forceDismiss;
    }

    public static final void setForceClose(Function1 actionCallback) {
        forceClose = actionCallback;
    }

    public static final void setForceDismiss(Function1 actionCallback) {
        forceDismiss = actionCallback;
    }
}
