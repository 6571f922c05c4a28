// Stand-in for React Native's com.facebook.react.defaults.DefaultReactActivityDelegate: a
// ReactActivityDelegate told whether Fabric (the new renderer) is on.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

  private final boolean mFabricEnabled;

  public DefaultReactActivityDelegate(
      ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
    mFabricEnabled = fabricEnabled;
  }

  @Override
  protected boolean isFabricEnabled() {
    return mFabricEnabled;
  }
}
