// Stand-in for org.devio.rn.splashscreen.SplashScreen of the npm package react-native-splash-screen:
// show puts a splash dialog over the activity, hide dismisses it. The package's dialog shows the
// app's launch_screen layout in its own themes; the stand-in's shows a plain solid view in a
// framework theme (full screen or not), so it needs no resources.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import java.lang.ref.WeakReference;

public class SplashScreen {

  private static Dialog mSplashDialog;
  private static WeakReference<Activity> mActivity;

  public static void show(final Activity activity, final boolean fullScreen) {
    if (activity == null) {
      return;
    }
    mActivity = new WeakReference<>(activity);
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            if (!activity.isFinishing()) {
              mSplashDialog =
                  new Dialog(
                      activity,
                      fullScreen
                          ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                          : android.R.style.Theme_Black_NoTitleBar);
              View view = new View(activity);
              view.setBackgroundColor(Color.WHITE);
              mSplashDialog.setContentView(view);
              mSplashDialog.setCancelable(false);
              if (!mSplashDialog.isShowing() && !activity.isFinishing()) {
                mSplashDialog.show();
              }
            }
          }
        });
  }

  public static void hide(Activity activity) {
    if (activity == null) {
      if (mActivity == null) {
        return;
      }
      activity = mActivity.get();
    }
    if (activity == null) {
      return;
    }
    final Activity _activity = activity;
    _activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            if (mSplashDialog != null && mSplashDialog.isShowing()) {
              if (!_activity.isFinishing() && !_activity.isDestroyed()) {
                mSplashDialog.dismiss();
              }
              mSplashDialog = null;
            }
          }
        });
  }
}
