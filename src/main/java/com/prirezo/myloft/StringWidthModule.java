/*
 * Lets React Native measure how wide a string will draw with a given font family, size, weight and
 * letter spacing, resolving a promise with the width in pixels. getStringWidth builds a Paint from
 * those settings, with getTypefaceStyle mapping the weight, and measures the text.
 */
package com.prirezo.myloft;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StringWidthModule extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    public StringWidthModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    private int getTypefaceStyle(String fontWeight) {
        int style = Typeface.NORMAL;
        // Only the exact string "bold" selects bold; "600", "Bold" or null all give the normal
        // style.
        if ("bold".equals(fontWeight)) {
            style = Typeface.BOLD;
        }
        return style;
    }

    @Override
    public String getName() {
        return "StringWidthModule";
    }

    @ReactMethod
    public void getStringWidth(String text, float fontSize, String fontFamily, float letterSpacing, String fontWeight, Promise promise) {
        Typeface typeface = Typeface.create(fontFamily, getTypefaceStyle(fontWeight));
        final Paint paint = new Paint();
        // fontSize is scaled by screen density into pixels: 16 at density 2.0 gives a text size of
        // 32.
        float textSize = fontSize * this.mReactContext.getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // Paint's letter spacing is in ems, not pixels.
        paint.setLetterSpacing(letterSpacing);
        // measureText returns a float in pixels, the same units as the text size above.
        promise.resolve(paint.measureText(text));
    }
}
