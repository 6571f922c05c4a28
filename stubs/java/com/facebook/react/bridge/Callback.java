// Stand-in for React Native's com.facebook.react.bridge.Callback: a JS function passed to a native
// module method. JSStandIn supplies JSStandIn.JSCallback, which records its invocation.
package com.facebook.react.bridge;

public interface Callback {

  void invoke(Object... args);
}
