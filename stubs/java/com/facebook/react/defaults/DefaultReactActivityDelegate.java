// Stand-in for React Native's com.facebook.react.defaults.DefaultReactActivityDelegate: a
// ReactActivityDelegate told whether Fabric (the new renderer) is on; the stand-in has one way.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

  public DefaultReactActivityDelegate(
      ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
