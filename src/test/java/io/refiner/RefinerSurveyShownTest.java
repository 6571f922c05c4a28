/*
 * Registers a form with a trigger event, a delay and styles, runs the session, screen and ping
 * calls, and checks the server's event log. It then tracks the trigger event and steps the main
 * looper to just before and just at the end of the delay. Next it opens the started activity and
 * captures the script that the page-finished hook loads, to check how the styles are escaped.
 * Finally it repeats showForm unforced and forced, and recreates the activity.
 */
package io.refiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import io.refiner.ui.RefinerSurveyActivity;
import stubs.server.SurveyApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * startSession, ping, trackScreen, trackEvent and showForm call the API; a form in its
 * answer is shown after its onScreenDelay, with onBeforeShow, in RefinerSurveyActivity's fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefinerSurveyShownTest extends SurveyRun {
    @Test
    public void callsTheApiAndShowsTheFormItAnswers() throws Exception {
        SurveyApiServer.Form form = api.addForm("form-16", "{\"title\":\"How was it?\"}", "purchase", null);
        // Milliseconds: the show fires 2000 ms after the event's answer, checked at 1999 and 2000
        // below.
        form.onScreenDelay = 2000;
        // A quote and a line break, the two characters that must be escaped inside the script's
        // string.
        form.styles = "p{font:\"A\"}\n";
        Refiner.INSTANCE.identifyUser("user-16", null, "en", null);
        answer(viewModel.getIdentifyUserStateFlow());
        Refiner.INSTANCE.startSession();
        answer(viewModel.getStartSessionFlow());
        Refiner.INSTANCE.trackScreen("home");
        answer(viewModel.getTrackScreenStateFlow());
        Refiner.INSTANCE.ping();
        answer(viewModel.getPingStateFlow());
        List<String> events = api.events().stream().map(e -> e.type + " " + e.name).collect(Collectors.toList());
        // ping reports the last tracked screen, "home"; start-session carries no name.
        assertEquals(List.of("start-session null", "track-screen home", "ping home"), events);
        // None of these calls starts a survey, since the form is tied to "purchase".
        assertNull(shadowOf(app).getNextStartedActivity());

        Refiner.INSTANCE.trackEvent("purchase");
        answer(viewModel.getTrackEventStateFlow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        // peek leaves the intent queued, so openSurvey below can still take it.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // One more millisecond ends the delay: onBeforeShow runs with the form's config before the
        // activity starts.
        assertEquals(List.of("beforeShow form-16 {\"title\":\"How was it?\"}"), seen);
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(RefinerSurveyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"uuid\":\"form-16\",\"config\":{\"title\":\"How was it?\"}}", started.getStringExtra("componentData"));
        // Index 3 is the track-event call that follows the three above; it carries the locale
        // given to identifyUser.
        assertEquals("en", api.events().get(3).body.get("locale").getAsString());

        ActivityController<RefinerSurveyActivity> controller = openSurvey();
        RefinerSurveyActivity survey = controller.get();
        assertTrue(fragment(survey).getDialog().isShowing());
        assertTrue(shadowOf(webView(survey)).getLastLoadedUrl().startsWith("javascript:"));
        // Styles with a quote and a line break reach the page's script as one string
        List<String> scripts = new ArrayList<>();
        // A WebView subclass records each loadUrl instead of loading it, so the script can be read
        // back.
        shadowOf(webView(survey)).getWebViewClient().onPageFinished(new WebView(survey) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }
        }, "https://js.survey.example/v001/render/index.html");
        // The expected text is the styles string with both the quote and the \n escaped.
        assertTrue(scripts.get(0).contains("customStyles: \"p{font:\\\"A\\\"}\\n\""));

        // A form is served once per contact, unless forced
        Refiner.INSTANCE.showForm("form-16", false);
        // Unforced, the server answers with no component, so nothing is shown.
        assertNull(answer(viewModel.getShowFormStateFlow()).getData().getComponent());
        Refiner.INSTANCE.showForm("form-16", true);
        answer(viewModel.getShowFormStateFlow());
        // The forced show waits the same 2000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(RefinerSurveyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The second show adds one more onBeforeShow entry, and no other callback has fired.
        assertEquals(2, seen.size());
        // Recreated (a rotation), the activity shows the restored sheet alone
        assertEquals(1, controller.recreate().get().getSupportFragmentManager().getFragments().size());
    }
}
