/*
 * Lets values of unknown type pass through kotlinx JSON: encoding turns the value into a
 * JsonElement with SerializationExtKt.toJsonElement, and decoding returns the parsed JsonElement
 * tree. Both directions cast to the Json-specific encoder or decoder, so any other format fails
 * with ClassCastException.
 */
package io.refiner.shared.ext;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonEncoder;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import io.refiner.SerialDescriptorFactory;

public final class AnySerializer implements KSerializer {
    public static final AnySerializer INSTANCE = new AnySerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorFactory.buildClassSerialDescriptor("Any", new SerialDescriptor[0], null, 4, null);

    private AnySerializer() {
    }

    @Override
    public Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // Yields a JsonElement, which toJsonElement later passes through unchanged.
        return ((JsonDecoder) decoder).decodeJsonElement();
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // A null value is rejected here; unsupported types become JsonNull instead of failing.
        Intrinsics.checkNotNullParameter(value, "value");
        ((JsonEncoder) encoder).encodeJsonElement(SerializationExtKt.toJsonElement(value));
    }
}
