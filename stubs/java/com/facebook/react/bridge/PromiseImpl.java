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
  public void reject(String code, String message) {
    reject(code, message, null, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, null, throwable, null);
  }

  @Override
  public void reject(String code, WritableMap userInfo) {
    reject(code, null, null, userInfo);
  }

  public void reject(
      @Nullable String code,
      @Nullable String message,
      @Nullable Throwable throwable,
      @Nullable WritableMap userInfo) {
    if (mReject == null) {
      mResolve = null;
      return;
    }
    WritableMap errorInfo = Arguments.createMap();
    errorInfo.putString("code", code == null ? ERROR_DEFAULT_CODE : code);
    if (message != null) {
      errorInfo.putString("message", message);
    } else if (throwable != null) {
      errorInfo.putString("message", throwable.getMessage());
    } else {
      errorInfo.putString("message", ERROR_DEFAULT_MESSAGE);
    }
    if (userInfo != null) {
      errorInfo.putMap("userInfo", userInfo);
    } else {
      errorInfo.putNull("userInfo");
    }
    WritableArray stack = Arguments.createArray();
    if (throwable != null) {
      for (StackTraceElement frame : throwable.getStackTrace()) {
        WritableMap frameInfo = Arguments.createMap();
        frameInfo.putString("class", frame.getClassName());
        frameInfo.putString("file", frame.getFileName());
        frameInfo.putInt("lineNumber", frame.getLineNumber());
        frameInfo.putString("methodName", frame.getMethodName());
        stack.pushMap(frameInfo);
      }
    }
    errorInfo.putArray("nativeStackAndroid", stack);
    mReject.invoke(errorInfo);
    mResolve = null;
    mReject = null;
  }
}
