/*
 * Each block stores its call's arguments as fields and turns them into one request object when
 * invoked. It then collects the model's flow for that request to the end, so the launched
 * coroutine lives until that flow completes. Each emitted state replaces the value of the view
 * model's matching mutable state flow, so observers see only the latest state. Because DataState
 * is a data class, a state equal to the current one is not delivered again.
 */
package io.refiner

import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.StartSessionRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest
import io.refiner.ui.RefinerSurveyViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/*
 * The coroutine bodies that RefinerSurveyViewModel launches in its scope, one per API call: each
 * builds the request, collects RefinerModel's flow for it and puts every state into the view
 * model's flow for that call (startSession through StartSessionCollector). The trailing Continuation is the completion
 * slot of the launch form that the view model calls; launch supplies its own.
 */

class DismissFormBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val formUuid: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only the form uuid goes into the body. FormActionRequest's userId, signature and
     * formViewUuid stay null here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refinerModel.dismissForm(FormActionRequest(formUuid))
            .collect { viewModel._dismissFormStateFlow.value = it }
    }
}

/**
 * The constructor takes userTraits before userId, while the request takes userId first. Keep the
 * order straight when changing either one.
 */
class IdentifyUserBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val userTraits: Any?,
    private val userId: String,
    private val locale: String?,
    private val signature: String?,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * userId becomes contactRemoteId and userTraits becomes contactAttributes, written through
     * AttributesSerializer. signature becomes contactRemoteIdSignature, and locale passes through
     * unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refinerModel.identifyUser(IdentifyUserRequest(userId, userTraits, locale, signature))
            .collect { viewModel._identifyUserStateFlow.value = it }
    }
}

/**
 * Sends the same body shape as DismissFormBlock. Only the model call and the target flow differ.
 */
class MarkFormAsShownBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val formUuid: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The states land in the flow that the survey fragment's render collector logs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refinerModel.markFormAsShown(FormActionRequest(formUuid))
            .collect { viewModel._markFormAsShownStateFlow.value = it }
    }
}

/**
 * Carries the same fields as SubmitFormBlock. The two differ in the isPartialSubmit flag, the
 * model method and the flow written.
 */
class PartialSubmitFormBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val formData: Any?,
    private val extraData: Any?,
    private val formUuid: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // formData becomes contactAttributes and extraData becomes accountAttributes.
        // isPartialSubmit true marks this body as a step between pages.
        val request = SubmitFormRequest(
            formUuid = formUuid,
            contactAttributes = formData,
            accountAttributes = extraData,
            isPartialSubmit = true
        )
        // Partial results have a flow of their own, so a final submit never overwrites what this
        // call reported.
        viewModel.refinerModel.partialSubmitForm(request).collect { viewModel._partialSubmitFormStateFlow.value = it }
    }
}

/**
 * Takes no arguments of its own. screenName is read from the model when invoke runs, not when the
 * block is made.
 */
class PingBlock(
    private val viewModel: RefinerSurveyViewModel,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The screen the app last tracked goes with the ping
        val request = PingRequest(screenName = viewModel.refinerModel.screenName)
        viewModel.refinerModel.ping(request).collect { viewModel._pingStateFlow.value = it }
    }
}

/**
 * force decides whether the form is shown even if it was shown before. It is passed as
 * forceFormView, whose default is false.
 */
class ShowFormBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val force: Boolean,
    private val formUuid: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // manualFormView is set to true explicitly, the same as its default.
        val request = ShowFormRequest(formUuid = formUuid, manualFormView = true, forceFormView = force)
        viewModel.refinerModel.showForm(request).collect { viewModel._showFormStateFlow.value = it }
    }
}

/**
 * The request is built from the model's current screenName at run time, the same way as PingBlock.
 */
class StartSessionBlock(
    private val viewModel: RefinerSurveyViewModel,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val request = StartSessionRequest(screenName = viewModel.refinerModel.screenName)
        // This is the one block whose states go to a StartSessionCollector built on the view
        // model, not to a lambda that sets a flow value here. Whatever startSession's states
        // update is decided in that collector.
        viewModel.refinerModel.startSession(request).collect(StartSessionCollector(viewModel))
    }
}

class SubmitFormBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val formData: Any?,
    private val extraData: Any?,
    private val formUuid: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // isPartialSubmit false equals the default but is spelled out, so the final and partial
        // bodies differ visibly.
        val request = SubmitFormRequest(
            formUuid = formUuid,
            contactAttributes = formData,
            accountAttributes = extraData,
            isPartialSubmit = false
        )
        // The survey fragment's submit collector logs errors from this flow.
        viewModel.refinerModel.submitForm(request).collect { viewModel._submitFormStateFlow.value = it }
    }
}

/**
 * Only the event name is set. The request's userId, locale and signature stay null.
 */
class TrackEventBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val eventName: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refinerModel.trackEvent(TrackEventRequest(eventName))
            .collect { viewModel._trackEventStateFlow.value = it }
    }
}

/**
 * Only the screen name is set in the request. The other fields keep their null defaults.
 */
class TrackScreenBlock(
    private val viewModel: RefinerSurveyViewModel,
    private val screenName: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refinerModel.trackScreen(TrackScreenRequest(screenName))
            .collect { viewModel._trackScreenStateFlow.value = it }
    }
}
