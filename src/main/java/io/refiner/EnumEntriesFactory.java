package io.refiner;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Kotlin's enumEntries over an enum's values().
 */
public final class EnumEntriesFactory {
    private EnumEntriesFactory() {
    }

    public static <E extends Enum<E>> EnumEntries<E> of(E[] entries) {
        return EnumEntriesKt.enumEntries(entries);
    }
}
