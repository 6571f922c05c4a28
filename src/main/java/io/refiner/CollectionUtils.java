package io.refiner;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's collectionSizeOrDefault: the size of a Collection, otherwise the default.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static int collectionSizeOrDefault(Iterable<?> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
