/*
 * Starts MainActivity as Android does and prints the native modules of the React Native host. It
 * then writes the splash dialog and the main screen to target/splash.png and target/main.png,
 * printing their visible text.
 */
package com.prirezo.myloft;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** What README's start command runs (see Start): the app in Robolectric, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's log output to the console so the app's logs show during the run.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        JSStandIn js = JSStandIn.of(app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
        System.out.println("== " + app.getClass().getSimpleName() + ": native modules " + js.getNativeModules().keySet());
        System.out.println("== the splash screen over it");
        // The splash is the latest dialog shown, so its own window is drawn instead of the
        // activity's.
        Start.show(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "splash");
        Start.show(activity, "main");
    }
}
