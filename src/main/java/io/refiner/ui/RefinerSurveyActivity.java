package io.refiner.ui;

import android.content.Intent;
import android.os.Bundle;

import io.refiner.R;
import io.refiner.Refiner;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import io.refiner.ActivityFinishCallback;
import androidx.appcompat.app.AppCompatActivity;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import io.refiner.JsonElements;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonPrimitive;
import io.refiner.ForceCloseCallback;
import io.refiner.ForceDismissCallback;
import io.refiner.shared.ext.AnySerializer;
import io.refiner.shared.ext.SerializationExtKt;

/**
 * Hosts the survey fragment and reports the form uuid to the close callback when the activity is
 * destroyed, unless for a configuration change.
 */
public final class RefinerSurveyActivity extends AppCompatActivity {
    private String formId;

    @Override
    public void onCreate(Bundle bundle) {
        String stringOrNull;
        String content;
        super.onCreate(bundle);
        setContentView(R.layout.activity_survey_refiner);
        // Recreated with a saved state (e.g. after a rotation), the activity keeps the survey
        // fragment that its fragment manager restored and shows no second one.
        RefinerSurveyFragment refinerSurveyFragment = bundle == null ? new RefinerSurveyFragment() : (RefinerSurveyFragment) getSupportFragmentManager().getFragments().get(0);
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();
        // The componentData extra is optional. Without it, formId stays null and onDestroy fires
        // no close callback.
        if (extras != null && (stringOrNull = extras.getString("componentData")) != null) {
            Json json = Json.Default;
            AnySerializer anySerializer = AnySerializer.INSTANCE;
            Intrinsics.checkNotNull(stringOrNull);
            JsonElement jsonElement = SerializationExtKt.toJsonElement(json.decodeFromString(anySerializer, stringOrNull));
            JsonElement jsonElement2 = (JsonElement) JsonElementKt.getJsonObject(jsonElement).get("uuid");
            String str = null;
            if (jsonElement2 != null) {
                JsonPrimitive asJsonPrimitive = JsonElements.asJsonPrimitive(jsonElement2);
                // A missing or non-primitive uuid leaves formId null.
                if (asJsonPrimitive != null && (content = asJsonPrimitive.getContent()) != null) {
                    str = content;
                }
            }
            this.formId = str;
        }
        // The same extras, including componentData, go to the fragment. They may be null.
        refinerSurveyFragment.setArguments(extras);
        refinerSurveyFragment.setActivityFinishCallback(new ActivityFinishCallback(this));
        if (bundle == null) {
            refinerSurveyFragment.show(getSupportFragmentManager(), refinerSurveyFragment.getTag());
        }
        // These static hooks point at this activity's fragment. Each newly created survey activity
        // overwrites them.
        RefinerSurveyActivityKt.setForceDismiss(new ForceDismissCallback(refinerSurveyFragment));
        RefinerSurveyActivityKt.setForceClose(new ForceCloseCallback(refinerSurveyFragment));
    }

    /** The uuid of the shown form, or null. */
    public String getFormId() {
        return formId;
    }

    @Override
    public void onDestroy() {
        // The callback runs on every destroy that has a formId, before super.onDestroy, except one
        // for a configuration change: the survey goes on in the recreated activity.
        String str = this.formId;
        if (str != null && !isChangingConfigurations()) {
            Function1 onCloseCallback = Refiner.INSTANCE.getOnCloseCallback$android_release();
            if (onCloseCallback != null) {
                onCloseCallback.invoke(str);
            }
        }
        super.onDestroy();
    }
}
