package io.refiner.ui;

import io.refiner.ActionCallback;

/**
 * Process-wide holders for the dismiss and close actions of the most recent survey fragment. Both
 * are null until a RefinerSurveyActivity has been created.
 */
public final class RefinerSurveyActivityKt {
    private static ActionCallback forceClose;
    private static ActionCallback forceDismiss;

    public static final ActionCallback getForceClose() {
        return forceClose;
    }

    public static final ActionCallback getForceDismiss() {
        return forceDismiss;
    }

    public static final void setForceClose(ActionCallback actionCallback) {
        forceClose = actionCallback;
    }

    public static final void setForceDismiss(ActionCallback actionCallback) {
        forceDismiss = actionCallback;
    }
}
