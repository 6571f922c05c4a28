package io.refiner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import io.refiner.ui.RefinerSurveyFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class SurveyRequestHandler extends Lambda<Unit> implements Function1<Object, Unit> {
    public final RefinerSurveyFragment $fragment;

    public SurveyRequestHandler(RefinerSurveyFragment refinerSurveyFragment) {
        super(1);
        this.$fragment = refinerSurveyFragment;
    }

    @Override
    public final Unit invoke(Object o) {
        JsonArray requestInfo = (JsonArray) o;
        String event = JsonElementKt.getJsonPrimitive(requestInfo.get(1)).getContent();
        String asString = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(requestInfo.get(0)));
        if (asString != null) {
            RefinerSurveyFragment refinerSurveyFragment = this.$fragment;
            switch (asString) {
                case "triggerSubmitForm": {
                    JsonObject object2 = JsonElementKt.getJsonObject(requestInfo.get(2));
                    JsonObject object3 = JsonElementKt.getJsonObject(requestInfo.get(3));
                    Function2 onCompleteCallback$android_release = Refiner.INSTANCE.getOnCompleteCallback$android_release();
                    if (onCompleteCallback$android_release != null) {
                        onCompleteCallback$android_release.invoke(event, object2);
                    }
                    refinerSurveyFragment.getViewModel().submitForm(object2, object3, event);
                    break;
                }
                case "triggerMarkFormAsShown": {
                    Function1 onShowCallback$android_release = Refiner.INSTANCE.getOnShowCallback$android_release();
                    if (onShowCallback$android_release != null) {
                        onShowCallback$android_release.invoke(event);
                    }
                    refinerSurveyFragment.getViewModel().markFormAsShown(event);
                    break;
                }
                case "triggerPartialSubmitForm": {
                    refinerSurveyFragment.getViewModel().partialSubmitForm(JsonElementKt.getJsonObject(requestInfo.get(2)), JsonElementKt.getJsonObject(requestInfo.get(3)), event);
                    break;
                }
                case "triggerPartialSubmitFormAndRedirect": {
                    JsonObject object4 = JsonElementKt.getJsonObject(requestInfo.get(2));
                    JsonObject object5 = JsonElementKt.getJsonObject(requestInfo.get(3));
                    JsonObject object6 = JsonElementKt.getJsonObject(requestInfo.get(4));
                    refinerSurveyFragment.getViewModel().partialSubmitForm(object5, object6, event);
                    JsonElement jsonElement = (JsonElement) object4.get("url");
                    JsonPrimitive primitive;
                    Uri parse = Uri.parse((jsonElement == null || (primitive = JsonElementKt.getJsonPrimitive(jsonElement)) == null) ? null : primitive.getContent());
                    try {
                        refinerSurveyFragment.startActivity(new Intent("android.intent.action.VIEW", parse));
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link; the survey stays as it is.
                    }
                    break;
                }
                case "triggerDismissForm": {
                    Function1 onDismissCallback$android_release = Refiner.INSTANCE.getOnDismissCallback$android_release();
                    if (onDismissCallback$android_release != null) {
                        onDismissCallback$android_release.invoke(event);
                    }
                    refinerSurveyFragment.getViewModel().dismissForm(event);
                    break;
                }
                default:
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}
