/*
 * Names the three environments that ApiKt maps to a server address; entries is built once from
 * values().
 */
package io.refiner.shared.api;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Environment {
    DEV,
    TEST,
    PROD;

    private static final EnumEntries<Environment> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Environment> getEntries() {
        return entries;
    }
}
