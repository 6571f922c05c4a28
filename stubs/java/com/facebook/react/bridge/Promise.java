// Stand-in for React Native's com.facebook.react.bridge.Promise: the JS promise of a native module
// method whose last parameter is a Promise. Implemented by PromiseImpl.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {

  void resolve(@Nullable Object value);

  void reject(String code, WritableMap userInfo);

  void reject(String code, String message);
}
