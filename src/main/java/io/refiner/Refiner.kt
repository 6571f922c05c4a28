/*
 * Acts as the one entry point of a survey client: initialize registers a Koin module (context,
 * project id, debug flag, app info, configs, settings preferences, a tagged logger factory and one
 * RefinerSurveyViewModel), stores the project id and starts collectors on six view-model state
 * flows. initialize must come first; every other public call checks isInitialized() and otherwise
 * only logs an error. Identity, locale, signature and contextual data are written to the
 * "REFINER_SETTINGS" preferences, while requests are delegated to the view model. Each state its
 * flows emit goes through checkAvailableSurvey, which logs failures or, after the on-screen delay,
 * hands the survey to submitSurvey on the main thread.
 */
package io.refiner

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import co.touchlab.kermit.Logger
import io.refiner.shared.ext.SerializationExtKt.toJsonElement
import io.refiner.shared.ext.SerializationExtKt.toJsonObject
import io.refiner.shared.ext.SerializationExtKt.toJsonString
import io.refiner.shared.AppInfo
import io.refiner.shared.KoinKt.initShared
import io.refiner.shared.api.Environment
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.RefinerConfigs
import io.refiner.ui.RefinerSurveyViewModel
import io.refiner.ui.RefinerSurveyActivityKt.getForceClose
import io.refiner.ui.RefinerSurveyActivityKt.getForceDismiss
import io.refiner.utils.getPx2dp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object Refiner {
    /**
     * Keys read from the component data in showSurvey: UUID yields the survey id given to
     * onBeforeShow, CONFIG its configuration object.
     */
    private const val UUID = "uuid"
    private const val CONFIG = "config"
    private const val SDK_VERSION = "1.0.0"
    private const val PLATFORM = "Android"
    /**
     * Set once by initialize and never reset, so a second initialize call is ignored even with
     * another project id.
     */
    private var isInitialized = false

    /**
     * Filled by onShow, onClose and the other registration methods; internal so code elsewhere in
     * the module can invoke them, and each registration replaces the previous callback.
     */
    internal var onShowCallback: ((String) -> Unit)? = null
    internal var onCloseCallback: ((String) -> Unit)? = null
    internal var onDismissCallback: ((String) -> Unit)? = null
    internal var onCompleteCallback: ((String, JsonObject?) -> Unit)? = null
    internal var onNavigationCallback: ((String, JsonObject?, JsonObject?) -> Unit)? = null
    /**
     * Private because it is invoked only in showSurvey, after the delay and before the switch to
     * the main thread.
     */
    private var onBeforeShowCallback: ((String, JsonObject?) -> Unit)? = null

    /**
     * Resolved from Koin on first use, so it is only available once initialize has registered the
     * module; public methods reach it only after isInitialized() passes.
     */
    private val context by lazy { GlobalContext.get().get<Context>() }
    private val viewModel by lazy { GlobalContext.get().get<RefinerSurveyViewModel>() }

    fun initialize(context: Context, projectId: String, debug: Boolean? = null) {
        if (!isInitialized) {
            isInitialized = true
            // initShared receives the module plus a lambda that supplies the project id.
            initShared(
                module {
                    single { context }
                    single(named("projectId")) { projectId }
                    single(named("debug")) { debug ?: false }
                    // What KoinKt and the factories resolve and no other module registers
                    single { AppInfo(Environment.PROD, SDK_VERSION, PLATFORM) }
                    single { RefinerConfigs(get(named("debug"))) }
                    // Same file name as the getSharedPreferences helper, so injected and direct
                    // readers share one store.
                    single { context.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE) }
                    // Takes an optional String parameter as the log tag; with none the tag is
                    // empty.
                    factory { params -> Logger.withTag(params.getOrNull<String>() ?: "") }
                    single { RefinerSurveyViewModel() }
                },
                { projectId }
            )
            // The project that RefinerModel sends every request for
            getSharedPreferences(context).edit {
                putString("PROJECT_ID", projectId)
            }
            // A survey that the API returns for any of these calls is shown
            listOf(
                viewModel.identifyUserStateFlow,
                viewModel.startSessionFlow,
                viewModel.pingStateFlow,
                viewModel.trackEventStateFlow,
                viewModel.trackScreenStateFlow,
                viewModel.showFormStateFlow
            ).forEach { flow ->
                viewModel.viewModelScope.launch {
                    // Each flow gets its own coroutine in the view model scope; the cast is
                    // unchecked, so element types are not verified at runtime.
                    @Suppress("UNCHECKED_CAST")
                    flow.collect { checkAvailableSurvey(it as DataState<BaseResponse>) }
                }
            }
        }
    }

    /**
     * Traits and locale are written only when non-null, so earlier values survive a call without
     * them; the signature is always written, and a null string removes the key.
     */
    fun identifyUser(
        userId: String,
        userTraits: LinkedHashMap<String, Any?>? = null,
        userLocale: String? = null,
        hmacSignature: String? = null
    ) {
        if (isInitialized()) {
            val settings = getSharedPreferences()
            settings.edit {
                putString("USER_ID", userId)

                userTraits?.let {
                    putString("USER_TRAITS", toJsonString(it))
                }

                userLocale?.let {
                    putString("LOCALE", it)
                }

                putString("SIGNATURE", hmacSignature)
            }

            // An empty userId is still saved but sends no identify request.
            if (userId.isNotEmpty()) {
                viewModel.identifyUser(
                    userId,
                    userTraits?.let { toJsonObject(it) },
                    userLocale,
                    hmacSignature
                )
            }
        }
    }

    fun addToResponse(contextData: HashMap<String, Any?>? = null) {
        if (isInitialized()) {
            // A null or empty map becomes null, which removes any stored contextual data.
            val data = if (!contextData.isNullOrEmpty()) toJsonString(contextData) else null
            getSharedPreferences().edit {
                putString("CONTEXTUAL_DATA", data)
            }
        }
    }

    fun attachToResponse(contextData: HashMap<String, Any?>? = null) {
        addToResponse(contextData)
    }

    fun startSession() {
        if (isInitialized()) {
            viewModel.startSession()
        }
    }

    fun trackScreen(screenName: String) {
        if (isInitialized()) {
            viewModel.trackScreen(screenName)
        }
    }

    fun trackEvent(eventName: String) {
        if (isInitialized()) {
            viewModel.trackEvent(eventName)
        }
    }

    fun showForm(formUuid: String, reset: Boolean = false) {
        if (isInitialized()) {
            viewModel.showForm(formUuid, reset)
        }
    }

    /**
     * Overwrites the project id that initialize stored.
     */
    fun setProject(projectId: String) {
        if (isInitialized()) {
            val settings = getSharedPreferences()
            settings.edit {
                putString("PROJECT_ID", projectId)
            }
        }
    }

    fun closeForm(formUuid: String) {
        if (isInitialized()) {
            // Runs only when getForceClose returns a handler; otherwise nothing happens.
            getForceClose()?.let {
                it(formUuid)
            }
        }
    }

    fun dismissForm(formUuid: String) {
        if (isInitialized()) {
            // Reports the dismissal to the view model first, then runs the force-dismiss handler
            // if one is set.
            viewModel.dismissForm(formUuid)
            getForceDismiss()?.let { it(formUuid) }
        }
    }

    fun onShow(function: (String) -> Unit) {
        // Wraps the function in a new lambda; calling again replaces the earlier handler.
        onShowCallback = { function(it) }
    }

    fun onClose(function: (String) -> Unit) {
        onCloseCallback = { function(it) }
    }

    fun onDismiss(function: (String) -> Unit) {
        onDismissCallback = { function(it) }
    }

    fun onComplete(function: (String, JsonObject?) -> Unit) {
        onCompleteCallback = { formId, formData -> function(formId, formData) }
    }
    fun onNavigation(function: (String, JsonObject?, JsonObject?) -> Unit) {
        onNavigationCallback = { formId, formElement, progress -> function(formId, formElement, progress) }
    }

    fun onBeforeShow(function: (String, JsonObject?) -> Unit) {
        onBeforeShowCallback = { formId, formConfig -> function(formId, formConfig) }
    }

    /**
     * Removes only user id and traits; locale, signature and contextual data stay stored.
     */
    fun resetUser() {
        if (isInitialized()) {
            val settings = getSharedPreferences()
            settings.edit {
                remove("USER_ID")
                remove("USER_TRAITS")
            }
        }
    }

    fun ping() {
        if (isInitialized()) {
            viewModel.ping()
        }
    }

    /**
     * Logs the error on every call made before initialize.
     */
    private fun isInitialized(): Boolean {
        return if (isInitialized) {
            true
        } else {
            Log.e("Refiner", "Please initialize Refiner in your Application Class first!")
            false
        }
    }

    /**
     * With no argument it uses the lazy Koin context; initialize passes its own parameter instead.
     */
    private fun getSharedPreferences(context: Context? = null) :SharedPreferences {
        return (context ?: this.context).getSharedPreferences(
            "REFINER_SETTINGS",
            Context.MODE_PRIVATE
        )
    }

    // Status bar height in dp
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun getStatusBarHeight() :Int
    {
        // Looks up the platform dimension by name at runtime, then converts its pixel size with
        // getPx2dp and truncates to Int.
        val statusBarHeightId = context.resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
        val statusBarHeightPx = context.resources.getDimensionPixelSize(statusBarHeightId)
        return getPx2dp(statusBarHeightPx).toInt()
    }

    private suspend fun checkAvailableSurvey(state: DataState<BaseResponse>) {
        // Stops on a non-empty exception or missing data; an empty exception string with data
        // present still proceeds, while null exception with null data returns silently.
        if (state.exception?.isNullOrEmpty() == false || state.data == null) {
            state.exception?.let {
                Logger.e { it }
            }
            return
        }

        return showSurvey(state)
    }

    // Waits for the on-screen delay, then shows the survey on the main thread
    private suspend fun showSurvey(state: DataState<BaseResponse>) {
        val data = state.data
        val survey = data?.component
        // Converted to a JsonObject; null when the response has no component data.
        val componentData = data?.componentData?.let { toJsonElement(it) }?.jsonObject
        val styles = data?.styles

        val surveyUuid = componentData?.get(UUID)?.jsonPrimitive?.content
        val componentConfig = componentData?.get(CONFIG)?.let { toJsonElement(it) }?.jsonObject
        // Read before the delay, so contextual data changed while waiting is not sent with this
        // survey.
        val contextData = getSharedPreferences().getString(
            "CONTEXTUAL_DATA",
            null
        )

        // Null or empty component data ends here, before any delay or callback.
        if (componentData.isNullOrEmpty()) {
            return
        }

        // The delay is in milliseconds, e.g. 3000 suspends the coroutine for three seconds; null
        // skips waiting.
        data?.onScreenDelay?.let { delay(it.toDuration(DurationUnit.MILLISECONDS)) }
        // Without a uuid the callback is skipped but the survey is still submitted.
        surveyUuid?.let {
            onBeforeShowCallback?.invoke(it, componentConfig)
        }

        // Submission switches to the main dispatcher because it drives UI.
        withContext(Dispatchers.Main) {
            submitSurvey(survey, componentData, styles, data, contextData)
        }
    }
}
