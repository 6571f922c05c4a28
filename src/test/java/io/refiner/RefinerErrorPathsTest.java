/*
 * Drives trackEvent through three failure causes in turn and reads each result from the view
 * model's trackEvent flow through SurveyRun.answer. It then checks that the server saw only the
 * identify call, and that no survey activity or app callback follows. Each cause is set up on top
 * of the one before it, so the steps must run in this order.
 */
package io.refiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.refiner.shared.model.BaseResponse;
import io.refiner.shared.model.DataState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The SDK's error paths: no user, no project, a failing server; none shows a survey. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefinerErrorPathsTest extends SurveyRun {
    @Test
    public void failuresLeaveAnErrorStateAndShowNothing() throws Exception {
        // Had the call got through, a "purchase" event would be answered with this form, so the
        // absence of a survey at the end shows that every call stopped early.
        api.addForm("form-e", "{}", "purchase", null);
        Refiner.INSTANCE.trackEvent("purchase");
        assertEquals("UserId is required!", answer(viewModel.getTrackEventStateFlow()).getException());

        Refiner.INSTANCE.identifyUser("user-e", null, null, null);
        answer(viewModel.getIdentifyUserStateFlow());
        // Removing PROJECT_ID from the settings after a successful identifyUser leaves a user but
        // no project, the second missing value.
        app.getSharedPreferences("REFINER_SETTINGS", 0).edit().remove("PROJECT_ID").commit();
        Refiner.INSTANCE.trackEvent("purchase");
        assertEquals("ProjectId is required!", answer(viewModel.getTrackEventStateFlow()).getException());
        // Neither failing trackEvent reached the server.
        assertEquals(List.of("identify-user"), api.calls());

        Refiner.INSTANCE.setProject("project-1");
        // With the server stopped, the call passes both checks and fails at the request itself.
        api.stop();
        Refiner.INSTANCE.trackEvent("purchase");
        DataState<BaseResponse> failed = answer(viewModel.getTrackEventStateFlow());
        assertEquals("Unable to trackEvent", failed.getException());
        assertNull(failed.getData());
        // Advances the main looper by ten seconds so that any delayed show would have run before
        // the check for a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(seen.isEmpty());
    }
}
