/*
 * Gives Java callers the default-argument form of kotlinx.serialization's
 * buildClassSerialDescriptor. The trailing int and Object parameters are accepted and not read,
 * and a null builder action is swapped for one that adds no elements.
 */
package io.refiner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

/**
 * kotlinx.serialization's buildClassSerialDescriptor; a null builder adds no elements, as its
 * default does.
 */
public final class SerialDescriptorFactory {
    private SerialDescriptorFactory() {
    }

    public static SerialDescriptor buildClassSerialDescriptor(String serialName, SerialDescriptor[] typeParameters, Function1<? super ClassSerialDescriptorBuilder, Unit> builderAction, int defaults, Object marker) {
        // Only the null check on builderAction chooses the lambda, so a non-null action is used
        // whatever bits are in defaults.
        return SerialDescriptorsKt.buildClassSerialDescriptor(serialName, typeParameters, builderAction != null ? builderAction : builder -> Unit.INSTANCE);
    }
}
