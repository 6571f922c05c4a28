package io.refiner;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * kotlinx.serialization's jsonPrimitive, jsonObject and contentOrNull for the Java files.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static JsonPrimitive toPrimitive(JsonElement element) {
        return JsonElementKt.getJsonPrimitive(element);
    }

    public static JsonObject toObject(JsonElement element) {
        return JsonElementKt.getJsonObject(element);
    }

    public static String asString(JsonPrimitive primitive) {
        return JsonElementKt.getContentOrNull(primitive);
    }
}
