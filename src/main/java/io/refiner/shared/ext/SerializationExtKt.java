/*
 * Converts plain values into kotlinx JsonElement trees: toJsonElement picks the element kind from
 * the runtime type, and the array and object builders call it again for each member, so nested
 * lists and maps convert recursively. toJsonString encodes the result as text, and
 * addUpdateJsoObject merges two objects.
 */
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
        // Presized to the array length; element order is kept.
        ArrayList arrayList = new ArrayList(array.length);
        for (Object element : array) {
            arrayList.add(toJsonElement(element));
        }
        return new JsonArray(arrayList);
    }

    public static final JsonArray toJsonArray(Iterable<?> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        // Uses the collection size as capacity when it is known, else 10.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Object element : iterable) {
            arrayList.add(toJsonElement(element));
        }
        return new JsonArray(arrayList);
    }

    public static final JsonObject addUpdateJsoObject(JsonObject jsonObject, JsonObject updateJsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(updateJsonObject, "updateJsonObject");
        // Works on a copy, so neither input changes; keys from updateJsonObject win, e.g.
        // {a:1,b:2} merged with {b:3} gives {a:1,b:3}.
        Map map = MapsKt.toMutableMap(jsonObject);
        for (Map.Entry<String, JsonElement> entry : updateJsonObject.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return new JsonObject(map);
    }

    public static final JsonElement toJsonElement(Object value) {
        // Anything not matched, such as null, a Character or a Set, becomes JsonNull; only List
        // iterables become arrays, and existing JsonElements pass through unchanged.
        return value instanceof Number ? JsonElementKt.JsonPrimitive((Number) value) : value instanceof Boolean ? JsonElementKt.JsonPrimitive((Boolean) value) : value instanceof String ? JsonElementKt.JsonPrimitive((String) value) : value instanceof Object[] ? toJsonArray((Object[]) value) : value instanceof List ? toJsonArray((Iterable<?>) value) : value instanceof Map ? toJsonObject((Map<?, ?>) value) : value instanceof JsonElement ? (JsonElement) value : JsonNull.INSTANCE;
    }

    public static final JsonObject toJsonObject(Map<?, ?> map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        Map stringKeyMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so a null key becomes "null" and keys with the same
            // text, like 1 and "1", collapse into one, the later in iteration order winning.
            stringKeyMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        Map jsonMap = new LinkedHashMap(MapsKt.mapCapacity(stringKeyMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) stringKeyMap.entrySet()) {
            jsonMap.put(entry.getKey(), toJsonElement(entry.getValue()));
        }
        return new JsonObject(jsonMap);
    }

    public static final String toJsonString(Object value) {
        // Null input gives null; any other value gives text, with unsupported types written as a
        // JSON null.
        if (value != null) {
            Json json = Json.Default;
            JsonElement jsonElement = toJsonElement(value);
            json.getSerializersModule();
            String jsonString = json.encodeToString(JsonElement.Companion.serializer(), jsonElement);
            if (jsonString != null) {
                return jsonString;
            }
        }
        return null;
    }
}
