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
        String componentData;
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
        if (extras != null && (componentData = extras.getString("componentData")) != null) {
            Intrinsics.checkNotNull(componentData);
            JsonElement componentJson = SerializationExtKt.toJsonElement(Json.Default.decodeFromString(AnySerializer.INSTANCE, componentData));
            JsonElement uuidElement = JsonElementKt.getJsonObject(componentJson).get("uuid");
            String uuid = null;
            if (uuidElement != null) {
                JsonPrimitive uuidPrimitive = JsonElements.asJsonPrimitive(uuidElement);
                // A missing or non-primitive uuid leaves formId null.
                if (uuidPrimitive != null && (content = uuidPrimitive.getContent()) != null) {
                    uuid = content;
                }
            }
            this.formId = uuid;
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
        String formId = this.formId;
        if (formId != null && !isChangingConfigurations()) {
            Function1 onCloseCallback = Refiner.INSTANCE.getOnCloseCallback$android_release();
            if (onCloseCallback != null) {
                onCloseCallback.invoke(formId);
            }
        }
        super.onDestroy();
    }
}
