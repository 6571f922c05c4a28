// Stand-in for React Native's com.facebook.react.bridge.WritableArray: an array that Java builds
// for JS. The stand-in's implementation is JavaOnlyArray.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableArray extends ReadableArray {

  void pushNull();

  void pushBoolean(boolean value);

  void pushDouble(double value);

  void pushString(@Nullable String value);

  void pushArray(@Nullable ReadableArray array);

  void pushMap(@Nullable ReadableMap map);
}
