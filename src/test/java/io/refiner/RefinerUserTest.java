/*
 * Drives the user-facing calls in one sequence and compares the settings with what the server
 * stored for the contact. The sequence is an identify with traits, locale and signature, then a
 * project change and a second identify with only a signature. It goes on to contextual data set
 * and cleared, and ends with resetUser.
 */
package io.refiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import stubs.server.SurveyApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** identifyUser, setProject, addToResponse and resetUser keep their data in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefinerUserTest extends SurveyRun {
    @Test
    public void keepsUserProjectAndContextualDataAndTellsTheApi() throws Exception {
        SharedPreferences settings = app.getSharedPreferences("REFINER_SETTINGS", 0);
        LinkedHashMap<String, Object> traits = new LinkedHashMap<>();
        traits.put("plan", "pro");
        Refiner.INSTANCE.identifyUser("user-15", traits, "de", "sig-15");
        answer(viewModel.getIdentifyUserStateFlow());

        SurveyApiServer.Contact contact = api.contact("project-1", "user-15");
        // The server keeps traits, locale and signature per project and user id.
        assertEquals("{\"plan\":\"pro\"}", contact.attributes.toString());
        assertEquals("de", contact.locale);
        assertEquals("sig-15", contact.signature);
        assertEquals("user-15", settings.getString("USER_ID", null));
        assertEquals("{\"plan\":\"pro\"}", settings.getString("USER_TRAITS", null));
        assertEquals("sig-15", settings.getString("SIGNATURE", null));
        // The default "" makes a missing TOKEN key fail this check as well as an empty one.
        assertFalse(settings.getString("TOKEN", "").isEmpty());

        Refiner.INSTANCE.setProject("project-2");
        // Traits and locale are null in the repeat call, yet the locale "de" from the first call
        // stays in the settings.
        Refiner.INSTANCE.identifyUser("user-15", null, null, "sig-15");
        answer(viewModel.getIdentifyUserStateFlow());
        assertEquals("project-2", settings.getString("PROJECT_ID", null));
        assertEquals("de", settings.getString("LOCALE", null));
        // The same user now exists as a contact under project-2, keyed by the new project id.
        assertEquals("sig-15", api.contact("project-2", "user-15").signature);

        HashMap<String, Object> context = new HashMap<>();
        context.put("page", "checkout");
        Refiner.INSTANCE.addToResponse(context);
        // addToResponse stores the map as JSON under CONTEXTUAL_DATA.
        assertEquals("{\"page\":\"checkout\"}", settings.getString("CONTEXTUAL_DATA", null));
        // attachToResponse writes the same setting; null removes the key.
        Refiner.INSTANCE.attachToResponse(null);
        assertNull(settings.getString("CONTEXTUAL_DATA", null));

        // resetUser forgets the user and its traits, and keeps the locale and the signature
        Refiner.INSTANCE.resetUser();
        assertNull(settings.getString("USER_ID", null));
        assertNull(settings.getString("USER_TRAITS", null));
        assertEquals("de", settings.getString("LOCALE", null));
        assertEquals("sig-15", settings.getString("SIGNATURE", null));
    }
}
