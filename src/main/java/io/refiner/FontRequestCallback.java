package io.refiner;

import android.graphics.Typeface;

/**
 * Told when a requested font is retrieved or fails.
 */
public abstract class FontRequestCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean fontWasFallback);

    public abstract void onFontRetrievalFailed(int failReason);
}
