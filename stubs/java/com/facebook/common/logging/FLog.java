// Stand-in for Facebook's com.facebook.common.logging.FLog (fbcore), React Native's logger: writes
// to android.util.Log under the given tag.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {

  public static void v(String tag, String msg) {
    Log.v(tag, msg);
  }

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void w(String tag, String msg) {
    Log.w(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
