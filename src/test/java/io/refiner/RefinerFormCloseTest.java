/*
 * Shows the "nps" form forced and opens its survey activity. It then calls closeForm, first with
 * another id and then with its own, idling the main looper after each so the close can take
 * effect. After the activity is destroyed, the same closeForm and a dismissForm run again and must
 * complete without error.
 */
package io.refiner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.refiner.ui.RefinerSurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** closeForm closes only the sheet of the form it names; after the sheet has gone, the hooks do nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefinerFormCloseTest extends SurveyRun {
    @Test
    public void closesOnlyTheNamedShownForm() throws Exception {
        api.addForm("nps", "{}", null, null);
        Refiner.INSTANCE.identifyUser("user-11", null, null, null);
        answer(viewModel.getIdentifyUserStateFlow());
        Refiner.INSTANCE.showForm("nps", true);
        answer(viewModel.getShowFormStateFlow());
        ActivityController<RefinerSurveyActivity> controller = openSurvey();
        RefinerSurveyActivity survey = controller.get();

        // An id other than the shown form's leaves the activity running.
        Refiner.INSTANCE.closeForm("welcome-tour");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(survey.isFinishing());
        Refiner.INSTANCE.closeForm("nps");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(survey.isFinishing());
        controller.pause().stop().destroy();

        // The sheet is gone by now. Both calls must still return, and dismissForm's flow must
        // still leave its loading state.
        Refiner.INSTANCE.closeForm("nps");
        Refiner.INSTANCE.dismissForm("nps");
        answer(viewModel.getDismissFormStateFlow());
    }
}
