/*
 * Turns each client action (session start, ping, user identification, screen and event tracking,
 * and showing, dismissing, submitting or partly submitting a form) into a cold Flow that first
 * emits a loading DataState and then the result of one RefinerApi call. Each public method
 * delegates to a private ...ViaNetwork function. That function reads the user ID, project ID,
 * token, signature and locale from Settings, copies them into the request, calls the API and
 * stores any token the response returns, so later calls send the newest token. Exceptions and
 * missing IDs come back as a DataState carrying an error message. The only state kept in memory is
 * formViewUuid: markFormAsShown sets it, and dismissForm, submitForm and partialSubmitForm send
 * it, so a form should be marked as shown before those calls.
 */
package io.refiner.shared.businessmodel

import co.touchlab.kermit.Severity
import org.koin.mp.KoinPlatformTools
import co.touchlab.kermit.Logger
import kotlinx.coroutines.flow.Flow
import io.refiner.ensureNeverFrozen
import kotlinx.serialization.json.JsonObject
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.Json
import com.russhwolf.settings.Settings
import io.refiner.shared.LibKoinComponent
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import io.refiner.shared.KoinKt.injectLogger
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.ext.SerializationExtKt.addUpdateJsoObject
import io.refiner.shared.ext.SerializationExtKt.toJsonElement
import io.refiner.shared.ext.SerializationExtKt.toJsonString
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.StartSessionRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

/**
 * Dependencies come from Koin rather than constructor parameters. The Koin returned by getKoin
 * must therefore hold Settings and RefinerApi definitions before the first network call or
 * screenName access, because those lazy properties resolve on first use.
 */
@OptIn(KoinInternalApi::class)
class RefinerModel : LibKoinComponent {
    /**
     * Error texts returned in the DataState when an ID is absent from settings. The user ID is
     * checked before the project ID, so with both absent callers see USER_ID_REQUIRED.
     * identifyUser checks only the project ID.
     */
    companion object {
        private const val PROJECT_ID_REQUIRED = "ProjectId is required!"
        private const val USER_ID_REQUIRED = "UserId is required!"
    }

    /**
     * Only markFormAsShownViaNetwork assigns this. It lives only in this instance's memory, not in
     * Settings, so it starts null and a new RefinerModel does not see a value held by another.
     * dismissForm, submitForm and partialSubmitForm send whatever it holds, including null.
     */
    private var formViewUuid: String? = null
    private val log: Logger by injectLogger(this, this)

    // Resolved lazily from the Koin root scope
    private val settings: Settings by lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get(Settings::class, null, null)
    }
    /**
     * Resolved like settings. If Koin cannot supply a RefinerApi, the failure surfaces at the
     * first network call inside its try block and is returned as an error DataState.
     */
    private val refinerApi: RefinerApi by lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get(RefinerApi::class, null, null)
    }
    /**
     * These getters read Settings on every access with no caching, so a token stored by setToken
     * after one response is the one the next request sends. USER_ID and PROJECT_ID must already be
     * in Settings for requests to go out. LOCALE and CONTEXTUAL_DATA are optional and read as null
     * when absent.
     */
    private val token: String?
        get() = settings.getStringOrNull("TOKEN")
    private val signature: String?
        get() = settings.getStringOrNull("SIGNATURE")
    /**
     * Held as a JSON string and parsed only in the submit and partial-submit paths, where it must
     * parse to a JSON object.
     */
    private val contextualData: String?
        get() = settings.getStringOrNull("CONTEXTUAL_DATA")
    private val locale: String?
        get() = settings.getStringOrNull("LOCALE")
    private val projectId: String?
        get() = settings.getStringOrNull("PROJECT_ID")
    private val userId: String?
        get() = settings.getStringOrNull("USER_ID")
    /**
     * Kept in Settings rather than memory. Assigning null deletes the key, so a later read returns
     * null instead of an old name. ping, startSession and trackScreen overwrite it with the
     * request's screen name, including null.
     */
    var screenName: String?
        get() = settings.getStringOrNull("SCREEN_NAME")
        set(value) {
            if (value != null) {
                settings.putString("SCREEN_NAME", value)
            } else {
                settings.remove("SCREEN_NAME")
            }
        }

    /**
     * Runs once per instance during construction, before any property of the object is used.
     */
    init {
        ensureNeverFrozen(this)
    }

    /**
     * Delegates to the LibKoinComponent default. The lazy settings and refinerApi resolve from the
     * root scope of the Koin returned here.
     */
    override fun getKoin(): Koin = LibKoinComponent.DefaultImpls.getKoin(this)

    /**
     * A null signature removes the stored value instead of keeping the old one. After an
     * identifyUser call without a signature, every later request therefore sends a null signature.
     */
    private fun setSignature(signature: String? = null) {
        if (signature != null) {
            settings.putString("SIGNATURE", signature)
        } else {
            settings.remove("SIGNATURE")
        }
    }

    /**
     * Called only when a response carries a non-null token. A response without a token leaves the
     * stored token untouched.
     */
    private fun setToken(token: String) {
        settings.putString("TOKEN", token)
    }

    // Writes an info entry only when the logger's minimum severity allows it
    private inline fun logInfo(message: () -> String) {
        val logger = log
        val tag = logger.tag
        // Kermit severities rise from Verbose through Debug, Info, Warn and Error to Assert. With
        // minSeverity at Warn, info entries are skipped but error entries are still written. When
        // an entry is skipped, the message lambda is never evaluated, so the JSON formatting done
        // for logs costs nothing.
        if (logger.config.minSeverity <= Severity.Info) {
            logger.processLog(Severity.Info, tag, null, message())
        }
    }

    // Writes an error entry only when the logger's minimum severity allows it
    private inline fun logError(throwable: Throwable, message: () -> String) {
        val logger = log
        val tag = logger.tag
        if (logger.config.minSeverity <= Severity.Error) {
            logger.processLog(Severity.Error, tag, throwable, message())
        }
    }

    /**
     * Requires both IDs in settings. It keeps the caller's formUuid and replaces userId, signature
     * and formViewUuid with the stored user ID, the stored signature and the in-memory view ID.
     */
    private suspend fun dismissFormViaNetwork(request: FormActionRequest): DataState<BaseResponse> =
        try {
            // This return leaves the whole function with the error DataState and skips the API
            // call. No exception is involved, so the catch block does not run.
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            val request = request.copy(
                formUuid = request.formUuid,
                userId = id,
                signature = signature,
                formViewUuid = this@RefinerModel.formViewUuid
            )

            // Checked after the request copy. With both IDs missing, the user ID error is
            // returned.
            val pId = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            // apply stores a returned token and writes the log lines, then let wraps that same
            // response in a DataState with no error message. An exception from the call or from
            // logging lands in the catch block.
            refinerApi.dismissForm(request, pId, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "DismissForm request sent for formId: ${request.formUuid}" }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            // The logged text and the message returned to the collector differ. Only the returned
            // message reaches callers.
            logError(e) { "Unable to send dismissForm!" }
            DataState(
                null, "Unable to dismissForm!", false, false
            )
        }

    /**
     * Needs no stored user ID, because the user being identified arrives in the request as
     * contactRemoteId. Only the project ID is required, and the request is sent without being
     * copied.
     */
    private suspend fun identifyUserViaNetwork(request: IdentifyUserRequest): DataState<BaseResponse> =
        try {
            val pId = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            refinerApi.identifyUser(request, pId, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "IdentifyUser request sent" }
                logInfo { "userId: ${request.contactRemoteId}" }
                request.contactAttributes
                    ?.run { logInfo { "userTraits: ${toJsonString(this)}" } }
                request.locale
                    ?.run { logInfo { "locale: $this" } }
                request.contactRemoteIdSignature
                    ?.run { logInfo { "signature: $this" } }
                // Runs only after a successful response, so a failed identify keeps the previous
                // signature. A null request signature clears the stored one, and every later
                // request sends whatever is stored here.
                setSignature(request.contactRemoteIdSignature)
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to identify user!" }
            DataState(
                null, "Unable to identify user", false, false
            )
        }

    /**
     * Sends formViewUuid as null, then keeps the one the response returns. Calling it again for
     * another form replaces the ID that dismissForm and the submit calls will send.
     */
    private suspend fun markFormAsShownViaNetwork(request: FormActionRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            val request = request.copy(
                formUuid = request.formUuid,
                userId = id,
                signature = signature,
                formViewUuid = null
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            refinerApi.markFormAsShown(request, pid, token).apply {
                this.token?.run { setToken(this) }
                // The labels are needed because both RefinerModel and the response have a
                // formViewUuid. This copies the response's value, possibly null, into the field.
                this@RefinerModel.formViewUuid = this@apply.formViewUuid
                logInfo { "*************" }
                logInfo { "MarkFormAsShown request sent for formId: ${request.formUuid}" }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to send markFormAsShown!" }
            DataState(
                null, "Unable to send markFormAsShown!", false, false
            )
        }

    /**
     * Follows the same steps as submitFormViaNetwork but calls partialSubmitForm on the API.
     * isPartialSubmit is carried over from the caller rather than set here.
     */
    private suspend fun partialSubmitFormViaNetwork(request: SubmitFormRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            // Contextual data is merged into the contact attributes when both are present
            val finalContactAttributes: Any? = contextualData?.let { json ->
                request.contactAttributes?.let { toJsonElement(it).jsonObject }
                    ?.let { addUpdateJsoObject(it, Json.parseToJsonElement(json) as JsonObject) }
                    ?: request.contactAttributes
            } ?: request.contactAttributes

            // If no contextual data is stored, or contactAttributes is null, the caller's
            // attributes are sent unchanged, so contextual data is never sent on its own. The
            // parsed contextual JSON is cast to JsonObject. If that cast fails, it throws, and the catch
            // below reports it as a failed request.
            val request = request.copy(
                formUuid = request.formUuid,
                userId = id,
                signature = signature,
                formViewUuid = formViewUuid,
                contactAttributes = finalContactAttributes,
                accountAttributes = request.accountAttributes,
                isPartialSubmit = request.isPartialSubmit
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            // The log prints the merged contact attributes rather than the caller's originals, so
            // it shows what was actually sent.
            refinerApi.partialSubmitForm(request, pid, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "PartialSubmitForm request sent for formId: ${request.formUuid}" }
                finalContactAttributes?.run {
                    logInfo { toJsonString(this).toString() }
                }
                request.accountAttributes?.run {
                    logInfo { toJsonString(this).toString() }
                }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to send partialSubmitForm!" }
            DataState(
                null, "Unable to send partialSubmitForm!", false, false
            )
        }

    /**
     * The screen name stays as the caller passed it; only the user ID, locale and signature are
     * filled in from settings.
     */
    private suspend fun pingViaNetwork(request: PingRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            // The stored locale always overrides the caller's, and it becomes null when LOCALE is
            // unset.
            val request = request.copy(
                userId = id,
                locale = locale,
                signature = signature
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            refinerApi.ping(request, pid, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "Ping request sent" }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to ping!" }
            DataState(
                null, "Unable to ping!", false, false
            )
        }

    /**
     * Keeps the caller's manualFormView, forceFormView and formUuid, fills in the user ID, locale
     * and signature, and sends no formViewUuid.
     */
    private suspend fun showFormViaNetwork(request: ShowFormRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            val request = request.copy(
                manualFormView = request.manualFormView,
                forceFormView = request.forceFormView,
                formUuid = request.formUuid,
                userId = id,
                locale = locale,
                signature = signature
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            refinerApi.showForm(request, pid, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "ShowForm request sent for formId: ${request.formUuid}" }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to send showForm!" }
            DataState(
                null, "Unable to send showForm!", false, false
            )
        }

    /**
     * Same steps as pingViaNetwork: check the user ID, overwrite userId, locale and signature,
     * check the project ID, call, then store any returned token.
     */
    private suspend fun startSessionViaNetwork(request: StartSessionRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            val request = request.copy(
                userId = id,
                locale = locale,
                signature = signature
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            refinerApi.startSession(request, pid, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "StartSession request sent" }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to startSession!" }
            DataState(
                null, "Unable to startSession!", false, false
            )
        }

    /**
     * Steps run in a fixed order: user ID check, attribute merge, request copy, project ID check,
     * API call. If contactAttributes does not serialize to a JSON object, jsonObject throws during
     * the merge. The catch block then returns the error result before any request is sent.
     */
    private suspend fun submitFormViaNetwork(request: SubmitFormRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            // Contextual data is merged into the contact attributes when both are present
            val finalContactAttributes: Any? = contextualData?.let { json ->
                request.contactAttributes?.let { toJsonElement(it).jsonObject }
                    ?.let { addUpdateJsoObject(it, Json.parseToJsonElement(json) as JsonObject) }
                    ?: request.contactAttributes
            } ?: request.contactAttributes

            // formViewUuid is whatever markFormAsShown last stored in this instance, or null if it
            // was never called.
            val request = request.copy(
                formUuid = request.formUuid,
                userId = id,
                signature = signature,
                formViewUuid = formViewUuid,
                contactAttributes = finalContactAttributes,
                accountAttributes = request.accountAttributes,
                isPartialSubmit = request.isPartialSubmit
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            refinerApi.submitForm(request, pid, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "SubmitForm request sent for formId: ${request.formUuid}" }
                finalContactAttributes?.run {
                    logInfo { toJsonString(this).toString() }
                }
                request.accountAttributes?.run {
                    logInfo { toJsonString(this).toString() }
                }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            // The logged text says "send submitForm" but the returned message omits "send".
            // Callers see only the returned message.
            logError(e) { "Unable to send submitForm!" }
            DataState(
                null, "Unable to submitForm!", false, false
            )
        }

    /**
     * Keeps the caller's eventName and overwrites userId, locale and signature from settings, with
     * the same null rules as the other tracking calls.
     */
    private suspend fun trackEventViaNetwork(request: TrackEventRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            val request = request.copy(
                eventName = request.eventName,
                userId = id,
                locale = locale,
                signature = signature
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            refinerApi.trackEvent(request, pid, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "TrackEvent request sent for eventName: ${request.eventName}" }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to trackEvent!" }
            DataState(
                null, "Unable to trackEvent", false, false
            )
        }

    /**
     * Sends the screen name from the request. SCREEN_NAME in settings is not read here;
     * trackScreen has already written it by the time this runs.
     */
    private suspend fun trackScreenViaNetwork(request: TrackScreenRequest): DataState<BaseResponse> =
        try {
            val id = userId ?: return DataState(
                null, USER_ID_REQUIRED, false, false
            )

            val request = request.copy(
                screenName = request.screenName,
                userId = id,
                locale = locale,
                signature = signature
            )

            val pid = projectId ?: return DataState(
                null, PROJECT_ID_REQUIRED, false, false
            )

            // The log line says eventName but prints the screen name.
            refinerApi.trackScreen(request, pid, token).apply {
                this.token?.run { setToken(this) }
                logInfo { "*************" }
                logInfo { "TrackScreen request sent for eventName: ${request.screenName}" }
                logInfo { "*************" }
            }.let { baseResponse ->
                DataState(
                    baseResponse, null, false, false
                )
            }
        } catch (e: Exception) {
            logError(e) { "Unable to trackScreen!" }
            DataState(
                null, "Unable to trackScreen!", false, false
            )
        }

    /**
     * The flow is cold, so nothing happens until it is collected, and each collection repeats the
     * request. The first emission has no data and no message, with the last flag true. The second
     * emission is the network result, with that flag false.
     */
    fun dismissForm(formActionRequest: FormActionRequest): Flow<DataState<BaseResponse>> =
        flow {
            emit(
                DataState(
                    null, null, false, true
                )
            )
            // emit returns only after the collector has handled the loading state, so the API call
            // starts after that.
            emit(dismissFormViaNetwork(formActionRequest))
        }

    /**
     * Emits a loading state, then the identify result. On success the signature sent with later
     * requests changes.
     */
    fun identifyUser(identifyUserRequest: IdentifyUserRequest): Flow<DataState<BaseResponse>> =
        flow {
            emit(
                DataState(
                    null, null, false, true
                )
            )
            emit(identifyUserViaNetwork(identifyUserRequest))
        }

    /**
     * The response's formViewUuid is kept in memory, so collect this before dismissing or
     * submitting the form.
     */
    fun markFormAsShown(formActionRequest: FormActionRequest): Flow<DataState<BaseResponse>> =
        flow {
            emit(
                DataState(
                    null, null, false, true
                )
            )
            emit(markFormAsShownViaNetwork(formActionRequest))
        }

    /**
     * Emits a loading state, then the partial-submit result built from the merged contact
     * attributes.
     */
    fun partialSubmitForm(submitFormRequest: SubmitFormRequest): Flow<DataState<BaseResponse>> =
        flow {
            emit(
                DataState(
                    null, null, false, true
                )
            )
            emit(partialSubmitFormViaNetwork(submitFormRequest))
        }

    /**
     * The screen name is stored inside the flow builder. It is therefore written only when the
     * flow is collected, and again on each collection, before the loading state is emitted.
     */
    fun ping(pingRequest: PingRequest): Flow<DataState<BaseResponse>> = flow {
        screenName = pingRequest.screenName
        emit(
            DataState(
                null, null, false, true
            )
        )
        emit(pingViaNetwork(pingRequest))
    }

    /**
     * Emits a loading state, then the show-form result. Unlike markFormAsShown, this leaves the
     * stored formViewUuid unchanged.
     */
    fun showForm(showFormRequest: ShowFormRequest): Flow<DataState<BaseResponse>> =
        flow {
            emit(
                DataState(
                    null, null, false, true
                )
            )
            emit(showFormViaNetwork(showFormRequest))
        }

    /**
     * The screen name is written to settings on collection, before the loading state, even if the
     * request later fails for a missing ID.
     */
    fun startSession(request: StartSessionRequest): Flow<DataState<BaseResponse>> = flow {
        screenName = request.screenName
        emit(
            DataState(
                null, null, false, true
            )
        )
        emit(startSessionViaNetwork(request))
    }

    /**
     * Emits a loading state, then the submit result. The stored formViewUuid is not cleared
     * afterwards.
     */
    fun submitForm(submitFormRequest: SubmitFormRequest): Flow<DataState<BaseResponse>> =
        flow {
            emit(
                DataState(
                    null, null, false, true
                )
            )
            emit(submitFormViaNetwork(submitFormRequest))
        }

    /**
     * Emits a loading state, then the track-event result. No state in this class changes except a
     * returned token.
     */
    fun trackEvent(trackEventRequest: TrackEventRequest): Flow<DataState<BaseResponse>> =
        flow {
            emit(
                DataState(
                    null, null, false, true
                )
            )
            emit(trackEventViaNetwork(trackEventRequest))
        }

    /**
     * Writes the screen name to settings on every collection, even when the network call later
     * fails for a missing ID.
     */
    fun trackScreen(trackScreenRequest: TrackScreenRequest): Flow<DataState<BaseResponse>> =
        flow {
            screenName = trackScreenRequest.screenName
            emit(
                DataState(
                    null, null, false, true
                )
            )
            emit(trackScreenViaNetwork(trackScreenRequest))
        }
}
