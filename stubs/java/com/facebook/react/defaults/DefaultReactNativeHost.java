// Stand-in for React Native's com.facebook.react.defaults.DefaultReactNativeHost: the
// ReactNativeHost that new apps extend (React Native's adds the new architecture's switches, which
// the stand-in does not have).
package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {

  protected DefaultReactNativeHost(Application application) {
    super(application);
  }
}
