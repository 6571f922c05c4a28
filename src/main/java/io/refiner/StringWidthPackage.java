/*
 * Gives React Native exactly one native module, a StringWidthModule built on the
 * ReactApplicationContext it is handed, and no view managers; each createNativeModules call makes
 * a new list and a new module.
 */
package io.refiner;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.prirezo.myloft.StringWidthModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The React Native package of StringWidthModule. */
public class StringWidthPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new StringWidthModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Collections.emptyList returns one shared immutable list, so adding a view manager to
        // this result would throw.
        return Collections.emptyList();
    }
}
