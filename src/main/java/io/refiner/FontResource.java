package io.refiner;

import android.content.Context;
import android.text.TextPaint;

/**
 * A font that FontTextState loads and applies to its paint, reporting to the callback.
 */
public interface FontResource {
    void preload(Context context, TextPaint paint, FontRequestCallback callback);

    void apply(Context context, TextPaint paint, FontRequestCallback callback);
}
