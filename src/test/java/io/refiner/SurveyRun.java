package io.refiner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import io.refiner.shared.model.BaseResponse;
import io.refiner.shared.model.DataState;
import io.refiner.ui.RefinerSurveyActivity;
import io.refiner.ui.RefinerSurveyFragment;
import io.refiner.ui.RefinerSurveyJavaScriptInterface;
import io.refiner.ui.RefinerSurveyViewModel;
import kotlin.Unit;
import kotlinx.coroutines.flow.StateFlow;
import stubs.server.SurveyApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the SDK's tests and its example (StartSurvey) share: the API server replacement on
 * 127.0.0.1, Refiner initialized against it with the app's callbacks noted in seen, and the page's
 * part in the shown survey (Robolectric's WebView runs no page script). Refiner is one object per
 * process, so each class that uses this runs one test.
 */
abstract class SurveyRun {
    SurveyApiServer api;
    Application app;
    RefinerSurveyViewModel viewModel;
    final List<String> seen = new ArrayList<>();

    @Before
    public void initialize() throws Exception {
        api = SurveyApiServer.start(0);
        System.setProperty("refiner.api.url", api.url());
        app = RuntimeEnvironment.getApplication();
        Refiner.INSTANCE.initialize(app, "project-1", true);
        viewModel = ViewModelInitializer.instance.invoke();
        Refiner.INSTANCE.onBeforeShow((id, config) -> note("beforeShow " + id + " " + config));
        Refiner.INSTANCE.onShow(id -> note("show " + id));
        Refiner.INSTANCE.onComplete((id, data) -> note("complete " + id + " " + data));
        Refiner.INSTANCE.onNavigation((id, element, progress) -> note("navigation " + id + " " + element + " " + progress));
        Refiner.INSTANCE.onDismiss(id -> note("dismiss " + id));
        Refiner.INSTANCE.onClose(id -> note("close " + id));
    }

    @After
    public void stopApi() {
        api.stop();
        System.clearProperty("refiner.api.url");
    }

    private Unit note(String callback) {
        seen.add(callback);
        return Unit.INSTANCE;
    }

    /** Runs the main looper until done holds; the SDK's requests run on other threads. */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the view model's flow to carry the answer to the call, or its error. */
    @SuppressWarnings("unchecked")
    DataState<BaseResponse> answer(StateFlow<?> flow) throws InterruptedException {
        await(() -> !((DataState<?>) flow.getValue()).getLoading());
        return (DataState<BaseResponse>) flow.getValue();
    }

    /** The survey that the SDK started: RefinerSurveyActivity from its intent, the page loaded. */
    ActivityController<RefinerSurveyActivity> openSurvey() {
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<RefinerSurveyActivity> survey = Robolectric.buildActivity(RefinerSurveyActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = webView(survey.get());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://js.survey.example/v001/render/index.html");
        return survey;
    }

    static RefinerSurveyFragment fragment(RefinerSurveyActivity activity) {
        return (RefinerSurveyFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    static WebView webView(RefinerSurveyActivity activity) {
        return fragment(activity).requireView().findViewById(R.id.web_view);
    }

    /** The page's message, as its script posts it to the "Android" interface. */
    static void post(RefinerSurveyActivity activity, String message) {
        ((RefinerSurveyJavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("Android")).postMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
