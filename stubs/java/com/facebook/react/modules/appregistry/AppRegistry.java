// Stand-in for React Native's com.facebook.react.modules.appregistry.AppRegistry: the JS module
// that ReactRootView asks to run the app's component (recorded by JSStandIn).
package com.facebook.react.modules.appregistry;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface AppRegistry extends JavaScriptModule {

  void runApplication(String appKey, WritableMap appParameters);
}
