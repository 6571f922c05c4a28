/*
 * Runs without SurveyRun, since it tests initialize itself. The first method calls the SDK before
 * any initialize and checks the log and the empty settings. The second initializes against an
 * address where nothing listens and checks what identifyUser stores locally. The a_/b_ name
 * prefixes, together with NAME_ASCENDING, fix that order.
 */
package io.refiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;

/**
 * Refiner.initialize starts the SDK's object graph; a call before it only logs an error.
 * The two run in this order, since Refiner is a process-wide object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RefinerInitTest {

    /**
     * Opens the same private preference file, "REFINER_SETTINGS", that the SDK writes.
     */
    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE);
    }

    @Test
    public void a_callBeforeInitializeLogsAndChangesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        Refiner.INSTANCE.identifyUser("user-1", null, null, null);
        Refiner.INSTANCE.setProject("project-x");

        assertTrue(ShadowLog.getLogsForTag("Refiner").stream().anyMatch(log ->
                log.msg.equals("Please initialize Refiner in your Application Class first!")));
        // Neither identifyUser nor setProject wrote any setting, so the file has no keys.
        assertTrue(settings(context).getAll().isEmpty());
    }

    @Test
    public void b_initializeThenIdentifyUserKeepsTheUser() {
        // Nothing listens there: the API calls fail on this machine and change no setting
        System.setProperty("refiner.api.url", "http://127.0.0.1:9");
        Context context = RuntimeEnvironment.getApplication();
        // initialize stores the project id at once, before any request is made.
        Refiner.INSTANCE.initialize(context, "project-1", true);
        assertEquals("project-1", settings(context).getString("PROJECT_ID", null));

        LinkedHashMap<String, Object> traits = new LinkedHashMap<>();
        traits.put("email", "user@example.com");
        traits.put("plan", 3);
        Refiner.INSTANCE.identifyUser("user-1", traits, "en", null);
        // Idling the main looper lets the work that identifyUser posted there run. The request
        // itself fails, as the comment above says, and leaves the settings alone.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences settings = settings(context);
        assertEquals("user-1", settings.getString("USER_ID", null));
        assertEquals("{\"email\":\"user@example.com\",\"plan\":3}", settings.getString("USER_TRAITS", null));
        assertEquals("en", settings.getString("LOCALE", null));
        // A null signature stores no SIGNATURE key.
        assertNull(settings.getString("SIGNATURE", null));
    }
}
