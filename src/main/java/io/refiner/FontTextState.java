/*
 * Keeps a text paint and its Material text appearance, and caches the measured text width and
 * ascent behind a dirty flag. setFont applies the appearance to the paint, marks the metrics stale
 * and notifies a weakly held owner. The font callback does the same when a font resolves
 * asynchronously or fails to load. getTextWidth recomputes through updateMetrics only while dirty,
 * so readers get cached values until a font change or setDirty(true).
 */
package io.refiner;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class FontTextState {
    /**
     * Anti-aliased paint that measurement reads and that the appearance updates in setFont and
     * refreshFont write into.
     */
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextAppearance font;
    public float width;
    public float ascent;

    /**
     * Starts true so that the first getTextWidth call measures.
     */
    public boolean dirty = true;

    /**
     * Weak so that this state does not keep its owner reachable; every notification checks for a
     * cleared reference before calling it.
     */
    public WeakReference<Callback2> callbackRef = new WeakReference<>(null);

    public final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // Synchronous resolution is ignored here. Only asynchronous arrivals mark the metrics
            // stale and notify the owner.
            if (fontResolvedSynchronously) {
                return;
            }

            dirty = true;

            Callback2 callback = callbackRef.get();
            if (callback != null) {
                callback.onFontChanged();
            }
        }

        @Override
        public void onFontRetrievalFailed(int failReason) {
            // A failed load is treated like an asynchronous success: the metrics become stale and
            // the owner is told.
            dirty = true;

            Callback2 callback = callbackRef.get();
            if (callback != null) {
                callback.onFontChanged();
            }
        }
    };

    public FontTextState(Callback2 callback) {
        setCallback(callback);
    }

    // --- Helpers ---

    public final float measureWidth(CharSequence text) {
        if (text == null) return 0f;
        // Measures the whole sequence from index 0 to its length.
        return paint.measureText(text, 0, text.length());
    }

    public final float measureAscent(String text) {
        if (text == null) return 0;
        // The ascent comes only from the paint's font metrics, so it is the same for any non-null
        // text. Null text gives 0.
        Paint.FontMetrics fm = paint.getFontMetrics();
        float ascent = fm.ascent;
        return Math.abs(ascent); // return positive value
    }

    // --- Getters ---

    public TextAppearance getFont() {
        return font;
    }

    public TextPaint getPaint() {
        return paint;
    }

    // Recomputes metrics only if the dirty flag is set.
    public float getTextWidth(String text) {
        if (dirty) {
            updateMetrics(text);
        }
        // The cached width belongs to the text that was passed when it was last recomputed. A
        // different text needs setDirty(true) first or the old width comes back.
        return width;
    }

    // Recalculates width and ascent and clears the dirty flag.
    public final void updateMetrics(String text) {
        width = measureWidth(text);
        ascent = measureAscent(text);
        dirty = false;
    }

    // --- Setters ---

    // Sets the new TextAppearance and marks it dirty if it changes.
    public void setFont(TextAppearance font, Context context) {
        // The comparison is by identity, so passing the same instance does nothing. Passing null
        // clears the font and still notifies, but does not mark the metrics dirty.
        if (this.font != font) {
            this.font = font;
            if (font != null) {
                // Measure state is applied first. The owner's drawable state is then copied into
                // the paint before the draw state, so state-dependent draw attributes resolve
                // against the owner's current state.
                font.updateMeasureState(context, paint, fontCallback);
                Callback2 callback = callbackRef.get();
                if (callback != null) {
                    paint.drawableState = callback.getState();
                }
                font.updateDrawState(context, paint, fontCallback);
                dirty = true;
            }

            Callback2 callback = callbackRef.get();
            if (callback != null) {
                callback.onFontChanged();
                // After the font-change notice, the owner's own current state is passed back to it
                // through onStateChange.
                callback.onStateChange(callback.getState());
            }
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setCallback(Callback2 callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public void refreshFont(Context context) {
        // Needs a font set beforehand; with a null font this throws NullPointerException.
        this.font.updateDrawState(context, paint, fontCallback);
    }

    /**
     * Implemented by the owner to supply its drawable state and to receive font and state changes.
     */
    public interface Callback2 {
        void onFontChanged();
        int[] getState();
        boolean onStateChange(int[] state);
    }
}
