/*
 * Receives the JSON strings that the survey page posts through the WebView bridge and dispatches
 * on their "name" field to callbacks given at construction. Each branch pulls its own fields out
 * of the message. A call is made only when those fields are present and the matching callback is
 * non-null. Unknown names, or a missing name, fall through the when with no effect.
 */
package io.refiner.ui

import android.webkit.JavascriptInterface
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Every handler is optional; passing null turns its message into a no-op.
 */
class RefinerSurveyJavaScriptInterface(private val updateDimensions: ((width: Int, height: Int) -> Unit)? = null,
                                       private val movingStarted: ((newHeight: Int) -> Unit)? = null,
                                       private val closingStarted: (() -> Unit)? = null,
                                       private val closingFinished: (() -> Unit)? = null,
                                       private val addToQueue: ((data: Any) -> Unit)? = null,
                                       private val navigatedTo: ((formUuid: String, element: JsonObject, progress: JsonObject) -> Unit)? = null,
){
    /**
     * WebView calls this on its own thread, not the main thread, so handlers that touch UI must
     * switch threads themselves.
     */
    @JavascriptInterface
    fun postMessage(data: String?) {
        // The whole message must parse as a JSON object for any branch to run.
        val jsonObject = Json.parseToJsonElement(data.toString()).jsonObject

        // contentOrNull yields null for a JSON null, so such a message matches no branch.
        val action = jsonObject["name"]?.jsonPrimitive?.contentOrNull

        when (action) {
            "updateDimensions" -> {
                val dimensions = jsonObject["dimensions"]?.jsonObject
                // content followed by toInt accepts both 320 and "320", turning each into 320.
                val width = dimensions?.get("width")?.jsonPrimitive?.content?.toInt()
                val height = dimensions?.get("height")?.jsonPrimitive?.content?.toInt()

                if (width != null && height != null) {
                    updateDimensions?.invoke(width, height)
                }

            }
            "movingStarted" -> {
                jsonObject["newHeight"]?.jsonPrimitive?.content?.toInt()?.let {
                    movingStarted?.invoke(it) }
            }
            "closingStarted" -> {
                closingStarted?.invoke()
            }
            "closingFinished" -> {
                closingFinished?.invoke()
            }
            "addToQueue" -> {
                // The queued entries are handed over as the JsonArray itself, typed as Any.
                jsonObject["queueThis"]?.jsonArray?.let {
                    addToQueue?.invoke(it)
                }
            }
            "navigatedTo" -> {
                // All three fields are read from the nested "navigatedTo" object, and all must be
                // present before the callback runs.
                val formUuid = jsonObject["navigatedTo"]?.jsonObject?.get("formUuid")?.jsonPrimitive?.content
                val element  = jsonObject["navigatedTo"]?.jsonObject?.get("element")?.jsonObject
                val progress  = jsonObject["navigatedTo"]?.jsonObject?.get("progress")?.jsonObject

                if (formUuid != null && element != null && progress != null) {
                    navigatedTo?.invoke(formUuid, element, progress)
                }
            }
        }
    }
}
