// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule: the base of
// native modules that keep their ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;
import androidx.annotation.Nullable;
import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected final @Nullable Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }

  /** The constants JS reads on the module object; none unless a module overrides this. */
  public @Nullable Map<String, Object> getConstants() {
    return null;
  }
}
