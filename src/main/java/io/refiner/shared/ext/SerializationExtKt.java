package io.refiner.shared.ext;

import kotlin.collections.CollectionsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.Json;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SerializationExtKt {
    public static final JsonArray toJsonArray(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        ArrayList arrayList = new ArrayList(array.length);
        for (Object obj : array) {
            arrayList.add(toJsonElement(obj));
        }
        return new JsonArray(arrayList);
    }

    public static final JsonArray toJsonArray(Iterable<?> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        // The size is only a capacity hint. Iterables that are not collections start at 10 and
        // grow as needed.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Object obj : iterable) {
            arrayList.add(toJsonElement(obj));
        }
        return new JsonArray(arrayList);
    }

    /**
     * Returns a new JsonObject. When a key exists in both objects, the value from updateJsonObject
     * wins.
     */
    public static final JsonObject addUpdateJsoObject(JsonObject jsonObject, JsonObject updateJsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(updateJsonObject, "updateJsonObject");
        Map map = MapsKt.toMutableMap(jsonObject);
        for (Map.Entry entry : updateJsonObject.entrySet()) {
            map.put((String) entry.getKey(), (JsonElement) entry.getValue());
        }
        return new JsonObject(map);
    }

    public static final JsonElement toJsonElement(Object obj) {
        // The order of the checks decides the result. Only List becomes an array, not every
        // Collection, so a Set becomes JsonNull. Null, characters and any other unmatched type
        // also become JsonNull instead of throwing.
        return obj instanceof Number ? JsonElementKt.JsonPrimitive((Number) obj) : obj instanceof Boolean ? JsonElementKt.JsonPrimitive((Boolean) obj) : obj instanceof String ? JsonElementKt.JsonPrimitive((String) obj) : obj instanceof Object[] ? toJsonArray((Object[]) obj) : obj instanceof List ? toJsonArray((Iterable<?>) obj) : obj instanceof Map ? toJsonObject((Map<?, ?>) obj) : obj instanceof JsonElement ? (JsonElement) obj : JsonNull.INSTANCE;
    }

    /**
     * Keys are turned into text with String.valueOf, so a null key becomes "null". Keys that print
     * the same text collapse into one, and the later entry wins. For example, 1 and "1" both
     * become "1". Insertion order is kept.
     */
    public static final JsonObject toJsonObject(Map<?, ?> map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        Map linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            linkedHashMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        Map linkedHashMap2 = new LinkedHashMap(MapsKt.mapCapacity(linkedHashMap.size()));
        for (Map.Entry entry2 : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            linkedHashMap2.put(entry2.getKey(), toJsonElement(entry2.getValue()));
        }
        return new JsonObject(linkedHashMap2);
    }

    /**
     * Returns null for null input. Otherwise it returns the text of the converted JsonElement.
     */
    public static final String toJsonString(Object obj) {
        if (obj != null) {
            Json json = Json.Default;
            JsonElement jsonElement = toJsonElement(obj);
            json.getSerializersModule();
            String str = json.encodeToString(JsonElement.Companion.serializer(), jsonElement);
            if (str != null) {
                return str;
            }
        }
        return null;
    }
}
