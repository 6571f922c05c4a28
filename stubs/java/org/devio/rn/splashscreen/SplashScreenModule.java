// Stand-in for org.devio.rn.splashscreen.SplashScreenModule of the npm package
// react-native-splash-screen: the native module "SplashScreen" through which JS shows and hides the
// splash screen (SplashScreen.hide() once the JS app has rendered).
package org.devio.rn.splashscreen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SplashScreenModule extends ReactContextBaseJavaModule {

  public SplashScreenModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "SplashScreen";
  }

  @ReactMethod
  public void show() {
    SplashScreen.show(getCurrentActivity(), false);
  }

  @ReactMethod
  public void hide() {
    SplashScreen.hide(getCurrentActivity());
  }
}
