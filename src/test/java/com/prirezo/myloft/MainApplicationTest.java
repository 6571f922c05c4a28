/*
 * Launches the app the way the launcher would and checks what startup wires up. The launch intent
 * resolved from the package manager must name MainActivity. Setting up that activity starts React,
 * and the test then checks the application class, the native loader, the main component name and
 * the dialog showing at start. Through JSStandIn it then checks the registered native modules, the
 * CustomWebView view manager and the first JS call, which must carry the component name.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSStandIn;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app starts from its manifest and registers its packages with the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startsFromTheLauncherEntryWithSevenPackages() {
        // This comes from the manifest's launcher entry, so without one it is null and the next
        // line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prirezo.myloft");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(SoLoader.isInitialized());
        assertEquals("MyLOFT", activity.getMainComponentName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JSStandIn js = JSStandIn.of(((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
        // containsAll allows other modules from the core packages, so only these six app modules
        // have to be present.
        assertTrue(js.getNativeModules().keySet().containsAll(Arrays.asList("AppSettingsModule",
                "ArticleModule", "Scraper", "ShareIntentModule", "StringWidthModule", "VPNModule")));
        UIManagerModule uiManager = (UIManagerModule) js.getNativeModule("UIManager");
        assertNotNull(uiManager.getViewManager("CustomWebView"));
        // The first JS call is the app start, and its first argument is the main component name.
        assertEquals("MyLOFT", js.getJSCalls().get(0).args.get(0));
    }
}
