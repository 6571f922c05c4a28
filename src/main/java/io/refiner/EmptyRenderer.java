/*
 * Renderer callbacks that do nothing with the surface or on detach, and answer every result
 * request with a new EmptyResult.
 */
package io.refiner;

import android.view.Surface;

public final class EmptyRenderer implements RendererCallbacks {
    @Override
    public void attachSurface(Surface surface) {
    }

    @Override
    public RenderResult createResult(int width, int height) {
        // Width and height are ignored, and each call allocates a new result.
        return new EmptyResult();
    }

    @Override
    public void detach() {
    }
}
