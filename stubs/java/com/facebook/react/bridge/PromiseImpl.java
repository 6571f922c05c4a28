// Stand-in for React Native's com.facebook.react.bridge.PromiseImpl: resolves or rejects a JS
// promise through its two JS callbacks, as React Native does. A rejection passes one error map
// {code, message, userInfo, nativeStackAndroid}; only the first resolve or reject counts.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class PromiseImpl implements Promise {

  private static final String ERROR_DEFAULT_CODE = "EUNSPECIFIED";
  private static final String ERROR_DEFAULT_MESSAGE = "Error not specified.";

  private @Nullable Callback mResolve;
  private @Nullable Callback mReject;

  public PromiseImpl(@Nullable Callback resolve, @Nullable Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(@Nullable Object value) {
    if (mResolve != null) {
      mResolve.invoke(value);
      mResolve = null;
      mReject = null;
    }
  }

  @Override
  public void reject(@Nullable String code, @Nullable WritableMap userInfo) {
    reject(code, null, userInfo);
  }

  @Override
  public void reject(@Nullable String code, @Nullable String message) {
    reject(code, message, null);
  }

  private void reject(
      @Nullable String code, @Nullable String message, @Nullable WritableMap userInfo) {
    if (mReject == null) {
      mResolve = null;
      return;
    }
    WritableMap errorInfo = Arguments.createMap();
    errorInfo.putString("code", code == null ? ERROR_DEFAULT_CODE : code);
    errorInfo.putString("message", message == null ? ERROR_DEFAULT_MESSAGE : message);
    if (userInfo != null) {
      errorInfo.putMap("userInfo", userInfo);
    } else {
      errorInfo.putNull("userInfo");
    }
    errorInfo.putArray("nativeStackAndroid", Arguments.createArray());
    mReject.invoke(errorInfo);
    mResolve = null;
    mReject = null;
  }
}
