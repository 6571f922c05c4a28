package io.refiner;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlinx.serialization.json.JsonObject;

/**
 * The page's navigatedTo message: hands the form uuid, the element and the progress to the app's
 * onNavigation callback.
 */
public final class NavigatedToHandler extends Lambda<Unit> implements Function3<String, JsonObject, JsonObject, Unit> {
    public static final NavigatedToHandler instance = new NavigatedToHandler();

    public NavigatedToHandler() {
        super(3);
    }

    @Override
    public final Unit invoke(String formUuid, JsonObject element, JsonObject progress) {
        Function3 onNavigationCallback = Refiner.INSTANCE.getOnNavigationCallback$android_release();
        if (onNavigationCallback != null) {
            onNavigationCallback.invoke(formUuid, element, progress);
        }
        return Unit.INSTANCE;
    }
}
