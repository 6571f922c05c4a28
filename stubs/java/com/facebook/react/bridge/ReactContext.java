// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the Context of a React
// instance. It gives the JS modules (calls recorded by JSStandIn, which stands in for the bridge),
// the native modules by their @ReactModule name, the current activity, and tells
// LifecycleEventListeners of the host's resume, pause and destroy, and ActivityEventListeners of its
// activity results.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContextWrapper;
import androidx.annotation.Nullable;
import com.facebook.react.module.annotations.ReactModule;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {

  private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
      new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners =
      new CopyOnWriteArraySet<>();
  private boolean mResumed;
  private @Nullable JSStandIn mInstance;
  private @Nullable WeakReference<Activity> mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** Joins this context to its React instance (the stand-in's bridge). */
  public void initializeWithInstance(JSStandIn instance) {
    mInstance = instance;
  }

  @Nullable
  JSStandIn getInstance() {
    return mInstance;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (mInstance == null) {
      throw new IllegalStateException(
          "Tried to access a JS module before the React instance was fully set up.");
    }
    return mInstance.getJSModule(jsInterface);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    ReactModule annotation = nativeModuleInterface.getAnnotation(ReactModule.class);
    if (annotation == null) {
      throw new IllegalArgumentException(
          "Could not find @ReactModule annotation in " + nativeModuleInterface.getCanonicalName());
    }
    // Unlike React Native, which throws IllegalStateException when no React instance is set, this
    // stub reads mInstance without a check, so that case gives a NullPointerException.
    return nativeModuleInterface.cast(mInstance.getNativeModule(annotation.name()));
  }

  public @Nullable Activity getCurrentActivity() {
    return mCurrentActivity == null ? null : mCurrentActivity.get();
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.add(listener);
    if (mResumed) {
      // Calls onHostResume at once on the caller's thread, where React Native posts it to its UI
      // thread.
      listener.onHostResume();
    }
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.remove(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  public void onActivityResult(
      Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onHostResume(@Nullable Activity activity) {
    mResumed = true;
    mCurrentActivity = new WeakReference<>(activity);
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    mResumed = false;
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    mResumed = false;
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostDestroy();
    }
    mCurrentActivity = null;
  }
}
