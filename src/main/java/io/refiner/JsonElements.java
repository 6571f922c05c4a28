package io.refiner;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * A safe form of kotlinx.serialization's jsonPrimitive, which throws where the element is no primitive.
 */
public final class JsonElements {
    private JsonElements() {
    }

    /** The element as a primitive, or null where it is an object or an array. */
    public static JsonPrimitive asJsonPrimitive(JsonElement element) {
        return element instanceof JsonPrimitive ? (JsonPrimitive) element : null;
    }
}
