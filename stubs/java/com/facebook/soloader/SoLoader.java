// Stand-in for Facebook's com.facebook.soloader.SoLoader, which unpacks and loads React Native's
// native libraries. The stand-in has no native libraries (nothing of React Native runs natively on
// the JVM), so init only notes that it was called.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

  private static volatile boolean sInitialized;

  public static void init(Context context, boolean nativeExopackage) {
    sInitialized = true;
  }

  public static boolean isInitialized() {
    return sInitialized;
  }
}
