package io.refiner;

import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Kotlin's toMutableMap and the HashMap capacity for an expected size.
 */
public final class MapUtils {
    private MapUtils() {
    }

    public static <K, V> Map<K, V> toMutableMap(Map<? extends K, ? extends V> map) {
        return MapsKt.toMutableMap(map);
    }

    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
