package io.refiner.shared.ext;

import io.refiner.Decoder;
import io.refiner.Encoder;
import io.refiner.JsonDecoder;
import io.refiner.JsonEncoder;
import io.refiner.Preconditions;
import io.refiner.Serializer;
import io.refiner.SerialDescriptor;
import io.refiner.SerialDescriptorFactory;

/**
 * Moves arbitrary values to and from JSON. It works only with JSON codecs, because both directions
 * cast to JsonEncoder or JsonDecoder, and any other format fails with ClassCastException.
 */
public final class AnySerializer implements Serializer {
    public static final AnySerializer INSTANCE = new AnySerializer();
    private static final SerialDescriptor descriptor = SerialDescriptorFactory.buildClassSerialDescriptor("Any", new SerialDescriptor[0], null, 4, null);

    private AnySerializer() {
    }

    @Override
    public Object deserialize(Decoder decoder) {
        Preconditions.checkParameterNotNull(decoder, "decoder");
        // The result is a JsonElement tree, not plain Java maps or lists.
        return ((JsonDecoder) decoder).decodeJsonElement();
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        Preconditions.checkParameterNotNull(encoder, "encoder");
        // A null value is rejected here, before any conversion.
        Preconditions.checkParameterNotNull(value, "value");
        ((JsonEncoder) encoder).encodeJsonElement(SerializationExtKt.toJsonElement(value));
    }
}
