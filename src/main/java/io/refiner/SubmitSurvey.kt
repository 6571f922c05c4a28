/*
 * Opens the survey screen from any place in the app. It takes the Context bound in the global Koin
 * container and starts RefinerSurveyActivity with the form's fields packed as intent extras.
 */
package io.refiner

import android.content.Context
import android.content.Intent
import io.refiner.shared.model.BaseResponse
import io.refiner.ui.RefinerSurveyActivity
import io.refiner.ui.RefinerSurveyFragment
import kotlinx.serialization.json.JsonObject
import org.koin.core.context.GlobalContext

/**
 * Shows a survey: starts RefinerSurveyActivity with the arguments its fragment reads (component,
 * componentData, styles, backdropClose and the contextual data).
 */
fun submitSurvey(
    component: String?,
    componentData: JsonObject,
    styles: String?,
    data: BaseResponse?,
    contextData: String?,
) {
    val context = GlobalContext.get().get<Context>()
    val intent = Intent(context, RefinerSurveyActivity::class.java).apply {
        // The Context from Koin need not be an Activity, and Android requires NEW_TASK to start an
        // activity from a non-activity context.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra(RefinerSurveyFragment.COMPONENT, component)
        // componentData travels as its JSON text, not as an object.
        putExtra(RefinerSurveyFragment.COMPONENT_DATA, componentData.toString())
        putExtra(RefinerSurveyFragment.STYLES, styles)
        // A null response and a null or false backdropClose all give false. Only an explicit true
        // enables closing on backdrop.
        putExtra(RefinerSurveyFragment.BACKDROP_CLOSE, data?.backdropClose == true)
        putExtra("CONTEXTUAL_DATA", contextData)
    }
    context.startActivity(intent)
}
