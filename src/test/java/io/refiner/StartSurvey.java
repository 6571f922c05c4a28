/*
 * Runs the whole happy path and prints each step. A form is registered on "article_saved", a user
 * is identified, the event is tracked and the survey awaited. The sheet's view is then handed to
 * Start.show with "survey", and two page messages are played. Last, it prints the server's calls,
 * contacts, events and form views, and the app's callbacks. Its only checks are the asserts inside
 * SurveyRun's waits.
 */
package io.refiner;

import android.app.Application;

import com.prirezo.myloft.Start;

import io.refiner.ui.RefinerSurveyActivity;
import stubs.server.SurveyApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;

/**
 * README's survey example (run by Start with "survey"): the SDK against the API server
 * replacement. SurveyRun starts the server and initializes Refiner; the app identifies its user,
 * tracks an event that the server answers with a form, the survey is shown, and the page's submit
 * message goes back to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSurvey extends SurveyRun {
    @Test
    public void start() throws Exception {
        api.addForm("form-1", "{\"title\":\"How likely are you to recommend this app?\"}", "article_saved", null);
        // The printed initialize line echoes what SurveyRun's @Before has already run.
        System.out.println("== SurveyApiServer at " + api.url() + ", form-1 on the event article_saved");
        System.out.println("== Refiner.initialize(app, \"project-1\", true)");

        LinkedHashMap<String, Object> traits = new LinkedHashMap<>();
        traits.put("email", "reader@example.com");
        Refiner.INSTANCE.identifyUser("reader-1", traits, "en", null);
        answer(viewModel.getIdentifyUserStateFlow());
        System.out.println("== identifyUser(\"reader-1\", " + traits + ", \"en\", null)");
        Refiner.INSTANCE.trackEvent("article_saved");
        answer(viewModel.getTrackEventStateFlow());
        System.out.println("== trackEvent(\"article_saved\")");
        // Polls the main looper until onBeforeShow adds its entry, so seen.get(0) below exists.
        await(() -> !seen.isEmpty());

        RefinerSurveyActivity survey = openSurvey().get();
        System.out.println("== the survey shown (" + seen.get(0) + "): RefinerSurveyActivity's sheet, its WebView"
                + " handed " + survey.getIntent().getStringExtra("componentData") + " (Robolectric draws no page)");
        // Start.show gets the dialog window's decor view, which holds the whole sheet.
        Start.show(fragment(survey).requireDialog().getWindow().getDecorView(), "survey");

        // Marking the form shown creates the form view that the submit is filed under.
        post(survey, "{\"name\":\"addToQueue\",\"queueThis\":[\"triggerMarkFormAsShown\",\"form-1\"]}");
        answer(viewModel.getMarkFormAsShownStateFlow());
        post(survey, "{\"name\":\"addToQueue\",\"queueThis\":[\"triggerSubmitForm\",\"form-1\",{\"score\":9},{}]}");
        answer(viewModel.getSubmitFormStateFlow());
        System.out.println("== the page's messages played: triggerMarkFormAsShown, triggerSubmitForm {score: 9}");

        System.out.println("== what the server recorded");
        System.out.println("calls: " + api.calls());
        // Each recorded contact prints as project/id, its attributes and its locale.
        for (SurveyApiServer.Contact c : api.contacts()) {
            System.out.println("contact " + c.projectId + "/" + c.id + " " + c.attributes + " locale " + c.locale);
        }
        for (SurveyApiServer.Event e : api.events()) System.out.println(e.type + " " + e.name);
        // Each form view prints with the submissions filed under it.
        for (SurveyApiServer.FormView v : api.formViews()) {
            System.out.println("form view " + v.uuid + " of " + v.formUuid + " by " + v.contactId + ": " + v.submissions);
        }
        System.out.println("app callbacks: " + seen);
    }
}
