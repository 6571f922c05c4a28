/*
 * Handles messages from the survey UI. Each message is a JSON array whose element 0 names the
 * action, element 1 holds the form UUID, and later elements carry payload objects. Submit, show
 * and dismiss actions first call the matching optional global Refiner callback and then hand the
 * form to the fragment's view model. Partial submissions go to the view model only, and the
 * redirect variant also opens a link. A null or unknown action does nothing.
 */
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
    public final Unit invoke(Object data) {
        // A message that is not a JSON array throws ClassCastException here.
        JsonArray requestInfo = (JsonArray) data;
        // The UUID is read before the action is checked, so a message without element 1 throws
        // even when its action is unknown.
        String formUuid = JsonElementKt.getJsonPrimitive(requestInfo.get(1)).getContent();
        // A JSON null action gives null and skips every branch.
        String action = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(requestInfo.get(0)));
        if (action != null) {
            RefinerSurveyFragment refinerSurveyFragment = this.$fragment;
            switch (action) {
                case "triggerSubmitForm": {
                    // Layout: [action, uuid, formData, extraData].
                    JsonObject formData = JsonElementKt.getJsonObject(requestInfo.get(2));
                    JsonObject extraData = JsonElementKt.getJsonObject(requestInfo.get(3));
                    // The app callback sees the UUID and form data before the view model submits.
                    // With no callback registered, only the submit runs.
                    Function2 onCompleteCallback = Refiner.INSTANCE.getOnCompleteCallback$android_release();
                    if (onCompleteCallback != null) {
                        onCompleteCallback.invoke(formUuid, formData);
                    }
                    refinerSurveyFragment.getViewModel().submitForm(formData, extraData, formUuid);
                    break;
                }
                case "triggerMarkFormAsShown": {
                    // The show callback runs before the view model records the form as shown.
                    Function1 onShowCallback = Refiner.INSTANCE.getOnShowCallback$android_release();
                    if (onShowCallback != null) {
                        onShowCallback.invoke(formUuid);
                    }
                    refinerSurveyFragment.getViewModel().markFormAsShown(formUuid);
                    break;
                }
                case "triggerPartialSubmitForm": {
                    // Same layout as a full submit, but no app callback runs.
                    refinerSurveyFragment.getViewModel().partialSubmitForm(JsonElementKt.getJsonObject(requestInfo.get(2)), JsonElementKt.getJsonObject(requestInfo.get(3)), formUuid);
                    break;
                }
                case "triggerPartialSubmitFormAndRedirect": {
                    // Layout: [action, uuid, redirect, formData, extraData]. The partial submit
                    // comes before the link is opened, so it happens whether or not any app can
                    // open the link.
                    JsonObject redirect = JsonElementKt.getJsonObject(requestInfo.get(2));
                    JsonObject formData = JsonElementKt.getJsonObject(requestInfo.get(3));
                    JsonObject extraData = JsonElementKt.getJsonObject(requestInfo.get(4));
                    refinerSurveyFragment.getViewModel().partialSubmitForm(formData, extraData, formUuid);
                    JsonElement urlElement = redirect.get("url");
                    JsonPrimitive urlPrimitive;
                    // The link is the string content of the redirect object's "url" field.
                    Uri url = Uri.parse((urlElement == null || (urlPrimitive = JsonElementKt.getJsonPrimitive(urlElement)) == null) ? null : urlPrimitive.getContent());
                    try {
                        // ACTION_VIEW lets the system choose an app for the link.
                        refinerSurveyFragment.startActivity(new Intent(Intent.ACTION_VIEW, url));
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link; the survey stays as it is.
                    }
                    break;
                }
                case "triggerDismissForm": {
                    // Same order as the other callbacks: the app is told first, then the view
                    // model dismisses the form.
                    Function1 onDismissCallback = Refiner.INSTANCE.getOnDismissCallback$android_release();
                    if (onDismissCallback != null) {
                        onDismissCallback.invoke(formUuid);
                    }
                    refinerSurveyFragment.getViewModel().dismissForm(formUuid);
                    break;
                }
                // Unrecognized actions are ignored.
                default:
                    break;
            }
        }
        // Returns Unit whatever the action.
        return Unit.INSTANCE;
    }
}
