// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only its JS
// module RCTDeviceEventEmitter, through which native code emits device events to JS (recorded by
// JSStandIn).
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

  public interface RCTDeviceEventEmitter extends JavaScriptModule {

    void emit(String eventName, @Nullable Object data);
  }
}
