/*
 * Base for null values: every NullValue counts as the same kind, hashes to -1 and prints as NULL.
 */
package io.refiner;

public abstract class NullValue extends Value {
    @Override
    public boolean isSameKind(Value other) {
        if (!(other instanceof NullValue)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return -1;
    }

    @Override
    public String toString() {
        return "NULL";
    }
}
