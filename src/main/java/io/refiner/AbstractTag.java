/*
 * Abstract base class with no members; subclasses extend it as is.
 */
package io.refiner;

public abstract class AbstractTag {
}
