package io.refiner;

/**
 * A renderer's result, as RendererCallbacks.createResult returns it.
 */
public interface RenderResult {
}
