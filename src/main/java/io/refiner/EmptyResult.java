package io.refiner;

/**
 * The result of EmptyRenderer: nothing rendered.
 */
public final class EmptyResult implements RenderResult {
}
