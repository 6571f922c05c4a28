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
 * Every call has the same shape: a request body, two strings passed as firstArg and secondArg, and
 * a Continuation. The result is typed as Object, so callers must cast it.
 */
public interface RefinerApi {
    /**
     * dismissForm and markFormAsShown both take a FormActionRequest. Only the method chosen tells
     * the two actions apart.
     */
    Object dismissForm(FormActionRequest formActionRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object identifyUser(IdentifyUserRequest identifyUserRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object markFormAsShown(FormActionRequest formActionRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    /**
     * partialSubmitForm and submitForm share SubmitFormRequest. A change to that request type
     * affects both partial and final submissions.
     */
    Object partialSubmitForm(SubmitFormRequest submitFormRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object ping(PingRequest pingRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object showForm(ShowFormRequest showFormRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object startSession(StartSessionRequest startSessionRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object submitForm(SubmitFormRequest submitFormRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object trackEvent(TrackEventRequest trackEventRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);

    Object trackScreen(TrackScreenRequest trackScreenRequest, String firstArg, String secondArg, Continuation<? super BaseResponse> continuation);
}
