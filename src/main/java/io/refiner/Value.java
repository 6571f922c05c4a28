package io.refiner;

/**
 * The base of NullValue: a value that tells whether another is of its kind.
 */
public abstract class Value {
    public abstract boolean isSameKind(Value other);
}
