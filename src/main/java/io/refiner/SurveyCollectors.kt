package io.refiner

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.ui.RefinerSurveyFragment

/*
 * The shown survey's collectors, launched by RefinerSurveyFragment in the view model's scope:
 * each follows the view model's flow for one of the page's requests and logs its error.
 */

// markFormAsShown, sent when the page has rendered the form
suspend fun collectRender(fragment: RefinerSurveyFragment) {
    fragment.viewModel.markFormAsShownStateFlow.collect {
        @Suppress("UNCHECKED_CAST")
        fragment.logException(it as DataState<BaseResponse>)
    }
}

// submitForm, sent when the form is completed
suspend fun collectSubmit(fragment: RefinerSurveyFragment) {
    fragment.viewModel.submitFormStateFlow.collect {
        @Suppress("UNCHECKED_CAST")
        fragment.logException(it as DataState<BaseResponse>)
    }
}

// partialSubmitForm, sent as the user moves between the form's pages
suspend fun collectNavigation(fragment: RefinerSurveyFragment) {
    fragment.viewModel.partialSubmitFormStateFlow.collect {
        @Suppress("UNCHECKED_CAST")
        fragment.logException(it as DataState<BaseResponse>)
    }
}

// dismissForm, sent when the form is dismissed
suspend fun collectFinish(fragment: RefinerSurveyFragment) {
    fragment.viewModel.dismissFormStateFlow.collect {
        @Suppress("UNCHECKED_CAST")
        fragment.logException(it as DataState<BaseResponse>)
    }
}
