/*
 * Plays the page's side of a survey by posting JSON messages to the WebView's "Android" interface
 * through SurveyRun.post. It then checks the server's submissions and dismissals and the order of
 * the app callbacks in seen. A second round shows the form again and closes it with dismissForm
 * from the app. Later messages are filed under the form view that triggerMarkFormAsShown creates,
 * so that message goes first.
 */
package io.refiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonObject;

import io.refiner.ui.RefinerSurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The shown survey's page messages reach the server and the app's callbacks; dismissForm
 * closes it from the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefinerSurveyPageTest extends SurveyRun {
    /**
     * Wraps comma-separated items in an addToQueue message;
     * queue("\"triggerDismissForm\",\"form-17\"") gives
     * {"name":"addToQueue","queueThis":["triggerDismissForm","form-17"]}.
     */
    private static String queue(String items) {
        return "{\"name\":\"addToQueue\",\"queueThis\":[" + items + "]}";
    }

    @Test
    public void pageMessagesReachTheServerAndTheCallbacks() throws Exception {
        api.addForm("form-17", "{}", null, null);
        Refiner.INSTANCE.identifyUser("user-17", null, null, null);
        answer(viewModel.getIdentifyUserStateFlow());
        HashMap<String, Object> context = new HashMap<>();
        context.put("orderId", 42);
        // Contextual data is set before the show and is expected later inside the final
        // submission's contact attributes.
        Refiner.INSTANCE.addToResponse(context);
        Refiner.INSTANCE.showForm("form-17", false);
        answer(viewModel.getShowFormStateFlow());
        ActivityController<RefinerSurveyActivity> controller = openSurvey();
        RefinerSurveyActivity survey = controller.get();
        // The loaded script refers to Android.postMessage, the interface the page uses to talk
        // back.
        assertTrue(shadowOf(webView(survey)).getLastLoadedUrl().contains("Android.postMessage"));

        post(survey, queue("\"triggerMarkFormAsShown\",\"form-17\""));
        answer(viewModel.getMarkFormAsShownStateFlow());
        // The uuid of the form view that the server created on mark-as-shown; submissions are
        // looked up by it.
        String view = api.formViews().get(0).uuid;
        // navigatedTo reaches onNavigation with the element and the progress as JSON.
        post(survey, "{\"name\":\"navigatedTo\",\"navigatedTo\":{\"formUuid\":\"form-17\",\"element\":{\"id\":\"q1\"},\"progress\":{\"page\":1}}}");
        post(survey, queue("\"triggerPartialSubmitForm\",\"form-17\",{\"q1\":\"yes\"},{}"));
        answer(viewModel.getPartialSubmitFormStateFlow());
        // The redirect variant starts an activity for the given url. Its submission has no flow to
        // wait on, so the submission count is awaited below.
        post(survey, queue("\"triggerPartialSubmitFormAndRedirect\",\"form-17\",{\"url\":\"https://example.com/thanks\"},{\"q2\":\"no\"},{}"));
        assertEquals("https://example.com/thanks", shadowOf(survey).getNextStartedActivity().getDataString());
        // Two submissions so far: the plain partial one and the partial one with redirect.
        await(() -> api.submissions(view).size() == 2);
        post(survey, queue("\"triggerSubmitForm\",\"form-17\",{\"rating\":5},{\"plan\":\"pro\"}"));
        answer(viewModel.getSubmitFormStateFlow());
        post(survey, queue("\"triggerDismissForm\",\"form-17\""));
        answer(viewModel.getDismissFormStateFlow());
        // closingFinished from the page finishes the activity and fires onClose.
        post(survey, "{\"name\":\"closingFinished\"}");
        assertTrue(survey.isFinishing());
        controller.pause().stop().destroy();

        List<JsonObject> submitted = api.submissions(view);
        // Two partial submissions plus the final one, in order, so index 0 is partial and index 2
        // is the full submit.
        assertEquals(3, submitted.size());
        assertTrue(submitted.get(0).get("isPartialSubmit").getAsBoolean());
        assertEquals(2, Collections.frequency(api.calls(), "partial-submit-form"));
        // The contextual data is merged into the submitted contact attributes
        assertEquals("{\"rating\":5,\"orderId\":42}", submitted.get(2).get("contactAttributes").toString());
        assertEquals("{\"plan\":\"pro\"}", submitted.get(2).get("accountAttributes").toString());
        assertEquals(List.of(view), api.dismissed());
        // The first entry, from onBeforeShow, is left out. Neither partial submit fires
        // onComplete; only triggerSubmitForm does.
        assertEquals(List.of("show form-17", "navigation form-17 {\"id\":\"q1\"} {\"page\":1}",
                "complete form-17 {\"rating\":5}", "dismiss form-17", "close form-17"), seen.subList(1, seen.size()));

        // From the app: dismissForm tells the server and closes the sheet (closeForm: RefinerFormCloseTest)
        Refiner.INSTANCE.showForm("form-17", true);
        answer(viewModel.getShowFormStateFlow());
        survey = openSurvey().get();
        // Mark-as-shown first creates a new form view for dismissForm to report.
        post(survey, queue("\"triggerMarkFormAsShown\",\"form-17\""));
        answer(viewModel.getMarkFormAsShownStateFlow());
        Refiner.INSTANCE.dismissForm("form-17");
        answer(viewModel.getDismissFormStateFlow());
        assertTrue(survey.isFinishing());
        // The app-side dismissal adds a second entry to the server's list.
        assertEquals(2, api.dismissed().size());
    }
}
