// Stand-in for React Native's com.facebook.react.ReactActivityDelegate: what a ReactActivity does
// for React Native. onCreate loads the app: a ReactRootView started with the ReactNativeHost's
// ReactInstanceManager (the host comes from the Application, a ReactApplication) and set as the
// activity's content. onResume / onPause / onDestroy pass the host activity's lifecycle on, and
// onActivityResult its results.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

/**
 * Covers only the create, resume, pause, destroy and activity-result paths. React Native's
 * delegate also handles back presses, new intents and key events, which this stub lacks.
 */
public class ReactActivityDelegate {

  private final Activity mActivity;
  private final @Nullable String mMainComponentName;
  private @Nullable ReactRootView mReactRootView;

  public ReactActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getPlainActivity().getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  public @Nullable String getMainComponentName() {
    return mMainComponentName;
  }

  protected void onCreate(@Nullable Bundle savedInstanceState) {
    if (mMainComponentName != null) {
      loadApp(mMainComponentName);
    }
  }

  protected void loadApp(String appKey) {
    mReactRootView = createRootView();
    mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey);
    getPlainActivity().setContentView(mReactRootView);
  }

  protected void onResume() {
    if (getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactInstanceManager().onHostResume(getPlainActivity());
    }
  }

  protected void onPause() {
    if (getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactInstanceManager().onHostPause(getPlainActivity());
    }
  }

  protected void onDestroy() {
    if (mReactRootView != null) {
      mReactRootView.unmountReactApplication();
      mReactRootView = null;
    }
    if (getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
    }
  }

  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    if (getReactNativeHost().hasInstance()) {
      getReactNativeHost()
          .getReactInstanceManager()
          .onActivityResult(getPlainActivity(), requestCode, resultCode, data);
    }
  }

  protected Context getContext() {
    return mActivity;
  }

  protected Activity getPlainActivity() {
    return mActivity;
  }
}
