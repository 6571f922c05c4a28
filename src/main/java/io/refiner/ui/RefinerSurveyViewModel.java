/*
 * Backs the survey UI: each action method checks its required argument and launches a coroutine in
 * viewModelScope running a block object given this view model, so the block can reach
 * refinerModel, the lazy app info and configs, and the public mutable flows. Results are exposed
 * through ten read-only StateFlow getters, one per action, each aliasing its underscore
 * MutableStateFlow. Calls return before the work finishes, repeated calls run concurrently, and
 * launched work is cancelled when the view model is cleared.
 */
package io.refiner.ui;

import io.refiner.DismissFormBlock;
import io.refiner.IdentifyUserBlock;
import io.refiner.MarkFormAsShownBlock;
import io.refiner.PartialSubmitFormBlock;
import io.refiner.PingBlock;
import io.refiner.ShowFormBlock;
import io.refiner.StartSessionBlock;
import io.refiner.SubmitFormBlock;
import io.refiner.TrackEventBlock;
import io.refiner.TrackScreenBlock;
import io.refiner.CoroutineBuilders;
import org.koin.core.Koin;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlin.jvm.internal.Intrinsics;
import io.refiner.AppInfoInitializer;
import io.refiner.RefinerConfigsInitializer;
import io.refiner.shared.AppInfo;
import io.refiner.shared.LibKoinComponent;
import io.refiner.shared.businessmodel.RefinerModel;
import io.refiner.shared.model.DataState;
import io.refiner.shared.model.RefinerConfigs;

public final class RefinerSurveyViewModel extends ViewModel implements LibKoinComponent {
    /**
     * Public so launched blocks can write states; each underscore field and its private StateFlow
     * twin are the same object, and a StateFlow keeps only the latest value and skips values equal
     * to the current one.
     */
    public final MutableStateFlow _dismissFormStateFlow;
    public final MutableStateFlow _identifyUserStateFlow;
    public final MutableStateFlow _markFormAsShownStateFlow;
    public final MutableStateFlow _partialSubmitFormStateFlow;
    public final MutableStateFlow _pingStateFlow;
    public final MutableStateFlow _showFormStateFlow;
    public final MutableStateFlow _startSessionFlow;
    public final MutableStateFlow _submitFormStateFlow;
    public final MutableStateFlow _trackEventStateFlow;
    public final MutableStateFlow _trackScreenStateFlow;
    /**
     * Built on the first getAppInfo call and cached; kotlin.Lazy synchronizes by default, so
     * concurrent first calls still run the initializer once.
     */
    private final Lazy appInfo;
    private final StateFlow dismissFormStateFlow;
    private final StateFlow identifyUserStateFlow;
    private final StateFlow markFormAsShownStateFlow;
    private final StateFlow partialSubmitFormStateFlow;
    private final StateFlow pingStateFlow;
    /**
     * One RefinerModel per view model instance, created eagerly in the constructor.
     */
    public final RefinerModel refinerModel;
    /**
     * Same lazy caching as appInfo, resolved on the first getRefinerConfigs call.
     */
    private final Lazy refinerConfigs;
    private final StateFlow showFormStateFlow;
    private final StateFlow startSessionFlow;
    private final StateFlow submitFormStateFlow;
    private final StateFlow trackEventStateFlow;
    private final StateFlow trackScreenStateFlow;

    /**
     * All ten flows start from an identical DataState, so an observer that collects before any
     * action gets that value at once.
     */
    public RefinerSurveyViewModel() {
        this.refinerModel = new RefinerModel();
        this.appInfo = LazyKt.lazy(new AppInfoInitializer(this));
        this.refinerConfigs = LazyKt.lazy(new RefinerConfigsInitializer(this));
        // Assigning one object to both fields means the getter never exposes a writable type while
        // writes stay visible through it.
        MutableStateFlow identifyUserFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._identifyUserStateFlow = identifyUserFlow;
        this.identifyUserStateFlow = identifyUserFlow;
        MutableStateFlow trackEventFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._trackEventStateFlow = trackEventFlow;
        this.trackEventStateFlow = trackEventFlow;
        MutableStateFlow trackScreenFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._trackScreenStateFlow = trackScreenFlow;
        this.trackScreenStateFlow = trackScreenFlow;
        MutableStateFlow showFormFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._showFormStateFlow = showFormFlow;
        this.showFormStateFlow = showFormFlow;
        MutableStateFlow partialSubmitFormFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._partialSubmitFormStateFlow = partialSubmitFormFlow;
        this.partialSubmitFormStateFlow = partialSubmitFormFlow;
        MutableStateFlow submitFormFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._submitFormStateFlow = submitFormFlow;
        this.submitFormStateFlow = submitFormFlow;
        MutableStateFlow dismissFormFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._dismissFormStateFlow = dismissFormFlow;
        this.dismissFormStateFlow = dismissFormFlow;
        MutableStateFlow markFormAsShownFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._markFormAsShownStateFlow = markFormAsShownFlow;
        this.markFormAsShownStateFlow = markFormAsShownFlow;
        MutableStateFlow pingFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._pingStateFlow = pingFlow;
        this.pingStateFlow = pingFlow;
        MutableStateFlow sessionFlow = StateFlowKt.MutableStateFlow(new DataState(null, null, false, true, 7, null));
        this._startSessionFlow = sessionFlow;
        this.startSessionFlow = sessionFlow;
    }

    /**
     * Returns at once; the block runs in a new coroutine that is cancelled along with
     * viewModelScope when the view model is cleared.
     */
    public final void dismissForm(String formUuid) {
        Intrinsics.checkNotNullParameter(formUuid, "formUuid");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new DismissFormBlock(this, formUuid, null), 3, null);
    }

    /**
     * The first call runs the initializer bound to this view model; later calls return the cached
     * AppInfo.
     */
    public final AppInfo getAppInfo() {
        return (AppInfo) this.appInfo.getValue();
    }

    public final StateFlow getDismissFormStateFlow() {
        return this.dismissFormStateFlow;
    }

    public final StateFlow getIdentifyUserStateFlow() {
        return this.identifyUserStateFlow;
    }

    /**
     * Delegates to the default method of LibKoinComponent, passing this instance.
     */
    @Override
    public Koin getKoin() {
        return LibKoinComponent.DefaultImpls.getKoin(this);
    }

    public final StateFlow getMarkFormAsShownStateFlow() {
        return this.markFormAsShownStateFlow;
    }

    public final StateFlow getPartialSubmitFormStateFlow() {
        return this.partialSubmitFormStateFlow;
    }

    public final StateFlow getPingStateFlow() {
        return this.pingStateFlow;
    }

    /**
     * Cached after the first call, like getAppInfo.
     */
    public final RefinerConfigs getRefinerConfigs() {
        return (RefinerConfigs) this.refinerConfigs.getValue();
    }

    public final StateFlow getShowFormStateFlow() {
        return this.showFormStateFlow;
    }

    public final StateFlow getStartSessionFlow() {
        return this.startSessionFlow;
    }

    public final StateFlow getSubmitFormStateFlow() {
        return this.submitFormStateFlow;
    }

    public final StateFlow getTrackEventStateFlow() {
        return this.trackEventStateFlow;
    }

    public final StateFlow getTrackScreenStateFlow() {
        return this.trackScreenStateFlow;
    }

    /**
     * Only userId is checked; userTraits, locale and signature go to the block as given, null
     * included.
     */
    public final void identifyUser(String userId, Object userTraits, String locale, String signature) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new IdentifyUserBlock(this, userTraits, userId, locale, signature, null), 3, null);
    }

    public final void markFormAsShown(String formUuid) {
        Intrinsics.checkNotNullParameter(formUuid, "formUuid");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new MarkFormAsShownBlock(this, formUuid, null), 3, null);
    }

    /**
     * formData and extraData are passed untouched; only formUuid must be non-null.
     */
    public final void partialSubmitForm(Object formData, Object extraData, String formUuid) {
        Intrinsics.checkNotNullParameter(formUuid, "formUuid");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new PartialSubmitFormBlock(this, formData, extraData, formUuid, null), 3, null);
    }

    /**
     * Needs no arguments; each call launches a separate coroutine, so overlapping pings run
     * concurrently.
     */
    public final void ping() {
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new PingBlock(this, null), 3, null);
    }

    /**
     * The force flag goes to the block unchanged; formUuid must be non-null.
     */
    public final void showForm(String formUuid, boolean force) {
        Intrinsics.checkNotNullParameter(formUuid, "formUuid");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new ShowFormBlock(this, force, formUuid, null), 3, null);
    }

    /**
     * Like ping, each call starts a new coroutine without waiting for an earlier one.
     */
    public final void startSession() {
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new StartSessionBlock(this, null), 3, null);
    }

    /**
     * Same argument rules as partialSubmitForm, but launches a SubmitFormBlock.
     */
    public final void submitForm(Object formData, Object extraData, String formUuid) {
        Intrinsics.checkNotNullParameter(formUuid, "formUuid");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new SubmitFormBlock(this, formData, extraData, formUuid, null), 3, null);
    }

    /**
     * Checked only for null, then handed to a new TrackEventBlock with this view model.
     */
    public final void trackEvent(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new TrackEventBlock(this, eventName, null), 3, null);
    }

    /**
     * Same pattern as trackEvent: a null check, then a launch that returns immediately.
     */
    public final void trackScreen(String screenName) {
        Intrinsics.checkNotNullParameter(screenName, "screenName");
        CoroutineBuilders.launch(ViewModelKt.getViewModelScope(this), null, null, new TrackScreenBlock(this, screenName, null), 3, null);
    }
}
