// Stand-in for React Native's com.facebook.react.ReactInstanceManager: creates the React instance,
// a ReactApplicationContext joined to a JSStandIn (the stand-in's bridge), with each package's
// native modules registered by getName() and its view managers held by the "UIManager" module
// (UIManagerModule) by getName(). React Native creates it on a background thread; the stand-in at
// once, on the calling thread. It runs the app in each attached ReactRootView and passes the host
// activity's resume, pause and destroy to the context (which keeps the current activity), and its
// activity results.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.JSStandIn;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private final List<ReactRootView> mAttachedReactRoots = new ArrayList<>();
  private volatile @Nullable ReactContext mCurrentReactContext;
  private @Nullable Activity mCurrentActivity;
  private boolean mResumed;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    mPackages = new ArrayList<>(packages);
  }

  public @Nullable ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public boolean hasStartedCreatingInitialContext() {
    return mCurrentReactContext != null;
  }

  public void createReactContextInBackground() {
    ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
    JSStandIn instance = new JSStandIn(reactContext);
    reactContext.initializeWithInstance(instance);

    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
    instance.registerModule(new UIManagerModule(reactContext, viewManagers));
    for (ReactPackage reactPackage : mPackages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        instance.registerModule(module);
      }
    }

    mCurrentReactContext = reactContext;
    if (mResumed) {
      reactContext.onHostResume(mCurrentActivity);
    }
    for (ReactRootView reactRoot : mAttachedReactRoots) {
      attachRootViewToInstance(reactRoot);
    }
  }

  public void attachRootView(ReactRootView reactRoot) {
    mAttachedReactRoots.add(reactRoot);
    if (mCurrentReactContext != null) {
      attachRootViewToInstance(reactRoot);
    }
  }

  public void detachRootView(ReactRootView reactRoot) {
    mAttachedReactRoots.remove(reactRoot);
  }

  private void attachRootViewToInstance(ReactRootView reactRoot) {
    UIManagerModule uiManager = mCurrentReactContext.getNativeModule(UIManagerModule.class);
    reactRoot.setRootViewTag(uiManager.addRootView(reactRoot));
    reactRoot.runApplication();
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    mResumed = true;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    mResumed = false;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostPause();
    }
  }

  public void onActivityResult(
      Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onHostDestroy(Activity activity) {
    if (activity == mCurrentActivity) {
      mResumed = false;
      if (mCurrentReactContext != null) {
        mCurrentReactContext.onHostDestroy();
      }
      mCurrentActivity = null;
    }
  }
}
