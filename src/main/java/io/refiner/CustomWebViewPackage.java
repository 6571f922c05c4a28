/*
 * Registers the CustomWebViewManager view manager with React Native. Each createViewManagers call
 * builds a new manager, and the package contributes no native modules.
 */
package io.refiner;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.prirezo.myloft.CustomWebViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The React Native package of the CustomWebView view manager. */
public class CustomWebViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new CustomWebViewManager());
        return managers;
    }
}
