package io.refiner;

import android.view.Surface;

/**
 * What EmptyRenderer implements: a renderer attached to a surface that makes results.
 */
public interface RendererCallbacks {
    void attachSurface(Surface surface);

    RenderResult createResult(int width, int height);

    void detach();
}
