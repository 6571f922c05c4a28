// Stand-in for React Native's com.facebook.react.bridge.NativeModule: a Java module that JS reaches
// by its name. invalidate is called as its React instance is torn down (the stand-in tears none
// down).
package com.facebook.react.bridge;

public interface NativeModule {

  String getName();

  default void invalidate() {}
}
