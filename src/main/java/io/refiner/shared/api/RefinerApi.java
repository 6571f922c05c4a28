/*
 * Declares the backend calls as Kotlin suspend functions seen from Java: each takes a trailing
 * Continuation and returns Object because a call may hand back the coroutine suspension marker
 * instead of the response. Each method pairs one request type with the same projectId and token
 * strings, so credentials travel with every call rather than being held by the interface.
 */
package io.refiner.shared.api;

import io.refiner.shared.model.BaseResponse;
import io.refiner.shared.model.request.FormActionRequest;
import io.refiner.shared.model.request.IdentifyUserRequest;
import io.refiner.shared.model.request.PingRequest;
import io.refiner.shared.model.request.ShowFormRequest;
import io.refiner.shared.model.request.StartSessionRequest;
import io.refiner.shared.model.request.SubmitFormRequest;
import io.refiner.shared.model.request.TrackEventRequest;
import io.refiner.shared.model.request.TrackScreenRequest;
import kotlin.coroutines.Continuation;

/**
 * Every call has the same shape: a request body, two strings passed as projectId and token, and
 * a Continuation. The result is typed as Object, so callers must cast it.
 */
public interface RefinerApi {
    /**
     * Shares FormActionRequest with markFormAsShown, so one request shape identifies the form for
     * both calls.
     */
    Object dismissForm(FormActionRequest formActionRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    Object identifyUser(IdentifyUserRequest identifyUserRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    Object markFormAsShown(FormActionRequest formActionRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    /**
     * Takes the same SubmitFormRequest as submitForm, so a payload built for one fits the other.
     */
    Object partialSubmitForm(SubmitFormRequest submitFormRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    /**
     * Like every other method, resumes its continuation with a BaseResponse.
     */
    Object ping(PingRequest pingRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    Object showForm(ShowFormRequest showFormRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    Object startSession(StartSessionRequest startSessionRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    Object submitForm(SubmitFormRequest submitFormRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    Object trackEvent(TrackEventRequest trackEventRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);

    Object trackScreen(TrackScreenRequest trackScreenRequest, String projectId, String token, Continuation<? super BaseResponse> continuation);
}
