// Stand-in for React Native's com.facebook.react.defaults.DefaultNewArchitectureEntryPoint: whether
// the new architecture's renderer (Fabric) is on. Only React Native's load() turns it on, and the
// stand-in has no new architecture, so it is off.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {

  public static boolean getFabricEnabled() {
    return false;
  }
}
