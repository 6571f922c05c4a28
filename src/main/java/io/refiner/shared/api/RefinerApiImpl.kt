/*
 * Sends the SDK's JSON calls to a remote API over one Ktor HttpClient, which logs traffic through
 * the Kermit logger at verbose level and applies 30-second timeouts. Each endpoint method runs the
 * same steps. It fills a fresh HttpRequestBuilder through the apiRequest extension, which sets the
 * JSON content type, bearer token, body and URL from the environment's base address plus an
 * endpoint path. It then sets POST, executes, and decodes the reply as BaseResponse. The client is
 * the only state shared between calls.
 */
package io.refiner.shared.api

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.http.HttpHeaders
import io.ktor.client.plugins.logging.Logger as HttpLogger
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.plugins.HttpTimeout
import kotlinx.serialization.json.Json
import io.ktor.client.plugins.logging.LogLevel
import co.touchlab.kermit.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.content.OutgoingContent
import co.touchlab.kermit.Severity
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.refiner.ensureNeverFrozen
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.StartSessionRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfoImpl
import io.ktor.util.InternalAPI
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * InternalAPI is opted into for typeInfoImpl, and ExperimentalStdlibApi for KType.javaType, both
 * used to build type info by hand.
 */
@OptIn(ExperimentalStdlibApi::class, InternalAPI::class)
public class RefinerApiImpl(
    private val log: Logger,
    engine: HttpClientEngine,
    private val environment: Environment,
) : RefinerApi {

    /**
     * Built once per instance, so every endpoint call reuses the same engine, plugins and
     * settings.
     */
    private val client: HttpClient = HttpClient(engine) {
        install(ContentNegotiation) {
            // ignoreUnknownKeys lets responses carry fields the models lack. coerceInputValues =
            // false makes a null or unknown value for a non-null field fail decoding rather than
            // fall back to a default. encodeDefaults sends fields left at their default values.
            json(Json {
                prettyPrint = true
                isLenient = true
                ignoreUnknownKeys = true
                coerceInputValues = false
                encodeDefaults = true
            })
        }
        install(Logging) {
            logger = object : HttpLogger {
                override fun log(message: String) {
                    // HTTP traffic is written to the SDK logger at verbose level
                    val tag = log.tag
                    val severity = Severity.Verbose
                    // Verbose is Kermit's lowest severity, so traffic is passed on only when the
                    // logger's minimum severity is Verbose; otherwise the message is dropped
                    // before processLog.
                    if (log.config.minSeverity <= severity) {
                        log.processLog(severity, tag, null, message)
                    }
                }
            }
            // ALL logs request and response lines, headers and bodies for every call.
            level = LogLevel.ALL
        }
        install(HttpTimeout) {
            // Each limit is 30 seconds: the whole request, connecting, and idle time between
            // socket packets. Exceeding any of them throws a timeout exception out of the
            // suspending endpoint call.
            requestTimeoutMillis = 30_000L
            connectTimeoutMillis = 30_000L
            socketTimeoutMillis = 30_000L
        }
    }

    init {
        ensureNeverFrozen(this)
    }

    /**
     * Shared by every endpoint to fill a builder; the HTTP method is set by the caller afterwards.
     * When body is null nothing is set, so the request goes without a body.
     */
    private fun HttpRequestBuilder.apiRequest(
        path: String,
        body: Any? = null,
        token: String?,
    ) {
        contentType(ContentType.Application.Json)
        // A null token sends no Authorization header. The endpoint methods all pass a non-null
        // token, so each of their requests carries "Bearer <token>".
        token?.let {
            header(HttpHeaders.Authorization, "Bearer $it")
        }
        body?.let {
            // Ready-made OutgoingContent is sent as is, with bodyType cleared so no serializer
            // runs. Any other object is tagged with type info for Any so the ContentNegotiation
            // JSON converter encodes it.
            if (it is OutgoingContent) {
                this.body = it
                bodyType = null
            } else {
                this.body = it
                val anyType = typeOf<Any>()
                bodyType = typeInfoImpl(anyType.javaType, Any::class, anyType)
            }
        }
        url {
            // takeFrom copies scheme, host and port from the environment's base URL. encodedPath
            // then replaces the whole path, so any path in the base URL is dropped. For example,
            // path "mobile-sdk/v1/abc/ping" becomes the request path for project "abc".
            takeFrom(ApiKt.getUrl(environment))
            encodedPath = path
        }
    }

    /**
     * Ping endpoint
     */
    override suspend fun ping(
        request: PingRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // A new builder per call keeps requests independent while the client is shared.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/ping", request, token
        )
        builder.method = HttpMethod.Post
        // The status code is not checked here, so any reply body is decoded as BaseResponse. The
        // cast throws if decoding yields null.
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * ShowForm endpoint
     */
    override suspend fun showForm(
        request: ShowFormRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/show-form", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * SubmitForm endpoint
     */
    override suspend fun submitForm(
        request: SubmitFormRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // Same flow as ping; only the path and request model differ.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/submit-form", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * PartialSubmitForm endpoint
     */
    override suspend fun partialSubmitForm(
        request: SubmitFormRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // Takes the same SubmitFormRequest as submitForm and differs only in the
        // partial-submit-form path.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/partial-submit-form", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * DismissForm endpoint
     */
    override suspend fun dismissForm(
        request: FormActionRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // FormActionRequest is shared with markFormAsShown; the path alone selects the server
        // action.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/dismiss-form", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * IdentifyUser endpoint
     */
    override suspend fun identifyUser(
        request: IdentifyUserRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // Token and projectId are used exactly as given; projectId is inserted into the path
        // without encoding.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/identify-user", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * MarkFormAsShown endpoint
     */
    override suspend fun markFormAsShown(
        request: FormActionRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/mark-form-as-shown", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * StartSession endpoint
     */
    override suspend fun startSession(
        request: StartSessionRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // Like every endpoint here, a network or timeout failure surfaces as an exception rather
        // than a BaseResponse.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/start-session", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * TrackScreen endpoint
     */
    override suspend fun trackScreen(
        request: TrackScreenRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // Screen tracking reuses the same POST-and-decode sequence with the track-screen path.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/track-screen", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }

    /**
     * TrackEvent endpoint
     */
    override suspend fun trackEvent(
        request: TrackEventRequest,
        projectId: String,
        token: String
    ): BaseResponse {
        // Event tracking follows the same sequence; the response is decoded with the same
        // BaseResponse type info as the other endpoints.
        val builder = HttpRequestBuilder()
        builder.apiRequest(
            "mobile-sdk/v1/$projectId/track-event", request, token
        )
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        val responseType = typeOf<BaseResponse>()
        return response.call.bodyNullable(
            typeInfoImpl(responseType.javaType, BaseResponse::class, responseType)
        ) as BaseResponse
    }
}
